/*
 * Models one person in a family tree as a node linked to parent, child and partner nodes. From
 * those links it derives relatives, layout sizes and placeholder people. Nodes start from
 * initWithMember and grow through the create methods, which write both ends of each link and give
 * new parents and children a generation one less or one more than the caller. The relative getters
 * walk the links on demand, stacking simpler getters (siblings, then niblings, then
 * grand-niblings), and getEverybody concatenates all of them. The calculate methods recurse
 * through children or parents and cache results in the branch fields as they go, and
 * randomizePhotoUrlAndAge uses the depth result to pick a placeholder age.
 */
package com.dravovio.life3.Tipos.TiposTreeView;

import com.dravovio.life3.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * TreeNode does not override equals, so every contains check on node lists compares object
 * identity. getSiblings, getUncles and getGreatUncles instead compare members by objectID.
 */
public class TreeNode {
    private FamilyMember member;
    /**
     * Despite the comments beside them, the depth fields hold generation counts. branchDepthDown
     * is the number of levels from this node down to its deepest descendant, itself included, and
     * branchDepthUp is the same count towards ancestors. Only the calculate depth methods refresh
     * them.
     */
    private int branchDepthDown; //largura do que está por baixo do membro
    private int branchDepthUp; //largura do que está por cima do membro
    /**
     * The width fields hold how many people must sit side by side for the branch, below (children,
     * or self plus partner) and above (parents), as last computed by the calculate width methods.
     */
    private int branchWidthDown; //concentração do que está por baixo do membro
    private int branchWidthUp; //concentração do que está por cima do membro
    /**
     * The create methods store every link in both directions. Code that edits these lists directly
     * must keep the reverse list in step, or the relative getters will see one-sided relations.
     */
    private ArrayList<TreeNode> parents = new ArrayList<>();
    private ArrayList<TreeNode> children = new ArrayList<>();
    private ArrayList<TreeNode> partners = new ArrayList<>();
    /**
     * Generation is relative: initWithMember starts a node at 0, parents get one less and children
     * one more, while createPartner leaves the new partner at 0.
     */
    private int generation;
    /**
     * Set by the corner overloads of createParent and createChildren; no method here acts on it
     * besides isCorner and setCorner.
     */
    boolean corner;

    /**
     * Leaves member null and every list empty. The find methods return such a node to mean "not
     * found", and createChildren treats it as "no partner".
     */
    public TreeNode(){}

    //constructor
    public TreeNode(FamilyMember member, int branchDepthDown, int branchDepthUp, int branchWidthDown, int branchWidthUp, ArrayList<TreeNode> parents, ArrayList<TreeNode> children, ArrayList<TreeNode> partners, int generation, boolean corner){
        this.member = member;
        this.branchDepthDown = branchDepthDown;
        this.branchDepthUp = branchDepthUp;
        this.branchWidthDown = branchWidthDown;
        this.branchWidthUp = branchWidthUp;
        this.parents = parents;
        this.children = children;
        this.partners = partners;
        this.generation = generation;
        this.corner = corner;
    }

    //getters and setters
    public FamilyMember getMember() {
        return member;
    }

    public void setMember(FamilyMember member) {
        this.member = member;
    }

    public int getBranchDepthDown() {
        return branchDepthDown;
    }

    public void setBranchDepthDown(int branchDepthDown) {
        this.branchDepthDown = branchDepthDown;
    }

    public int getBranchDepthUp() {
        return branchDepthUp;
    }

    public void setBranchDepthUp(int branchDepthUp) {
        this.branchDepthUp = branchDepthUp;
    }

    public int getBranchWidthDown() {
        return branchWidthDown;
    }

    public void setBranchWidthDown(int branchWidthDown) {
        this.branchWidthDown = branchWidthDown;
    }

    public int getBranchWidthUp() {
        return branchWidthUp;
    }

    public void setBranchWidthUp(int branchWidthUp) {
        this.branchWidthUp = branchWidthUp;
    }

    public void setParents(ArrayList<TreeNode> parents) {
        this.parents = parents;
    }

    public void setChildren(ArrayList<TreeNode> children) {
        this.children = children;
    }

    public void setPartners(ArrayList<TreeNode> partners) {
        this.partners = partners;
    }

    public int getGeneration() {
        return generation;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    /**
     * Reads through the member, so it needs a non-null member; on an empty node from the
     * no-argument constructor it throws NullPointerException.
     */
    public String getObjectID() {
        return this.getMember().getObjectID();
    }

    public boolean isCorner() {
        return corner;
    }

    public void setCorner(boolean corner) {
        this.corner = corner;
    }

    /////// relacionamentos
    public ArrayList<TreeNode> getPartners() {
        // These getters hand out the live lists, so adding to or removing from the result changes
        // this node's links directly.
        return partners;
    }

    public ArrayList<TreeNode> getParents() {
        return parents;
    }

    public ArrayList<TreeNode> getChildren() {
        return children;
    }

    /**
     * Collects each partner of each child once. Because dedup is by identity, two separate nodes
     * for the same person would both appear.
     */
    public ArrayList<TreeNode> getChildrenPartners(){
        ArrayList<TreeNode> childrenPartners = new ArrayList<>();
        for(int i = 0; i < children.size(); i++){
            for(int j = 0; j < children.get(i).getPartners().size(); j++){
                if(!childrenPartners.contains(children.get(i).getPartners().get(j))){
                    childrenPartners.add(children.get(i).getPartners().get(j));
                }
            }
        }
        return childrenPartners;
    }

    /**
     * Goes two levels down through the children lists. A grandchild reached through two children
     * is kept once: children A and B sharing child G yield [G].
     */
    public ArrayList<TreeNode> getGrandChildren(){
        ArrayList<TreeNode> grandchildren = new ArrayList<>();
        for(int i = 0; i < children.size(); i++){
            for(int j = 0; j < children.get(i).getChildren().size(); j++){
                if(!grandchildren.contains(children.get(i).getChildren().get(j))){
                    grandchildren.add(children.get(i).getChildren().get(j));
                }
            }
        }
        return grandchildren;
    }

    /**
     * The loop bound and each element read call getGrandChildren() again, so the grandchildren
     * list is rebuilt on every access. The later derived getters follow the same pattern with
     * their own base getter.
     */
    public ArrayList<TreeNode> getGrandChildrenPartners(){
        ArrayList<TreeNode> grandchildrenPartners = new ArrayList<>();
        for(int i = 0; i < getGrandChildren().size(); i++){
            for(int j = 0; j < getGrandChildren().get(i).getPartners().size(); j++){
                if(!grandchildrenPartners.contains(getGrandChildren().get(i).getPartners().get(j))){
                    grandchildrenPartners.add(getGrandChildren().get(i).getPartners().get(j));
                }
            }
        }
        return grandchildrenPartners;
    }

    /**
     * Takes the children of each node from getGrandChildren, giving three levels down, with each
     * node kept once.
     */
    public ArrayList<TreeNode> getGreatGrandChildren(){
        ArrayList<TreeNode> greatGrandChildren = new ArrayList<>();
        for(int i = 0; i < getGrandChildren().size(); i++){
            for(int j = 0; j < getGrandChildren().get(i).getChildren().size(); j++){
                if(!greatGrandChildren.contains(getGrandChildren().get(i).getChildren().get(j))){
                    greatGrandChildren.add(getGrandChildren().get(i).getChildren().get(j));
                }
            }
        }
        return greatGrandChildren;
    }

    /**
     * Gathers the children of every parent except this node. The exclusion compares objectIDs, so
     * another node holding the same member is also left out. A half-sibling reached through only
     * one parent is still included.
     */
    public ArrayList<TreeNode> getSiblings(){
        ArrayList<TreeNode> siblings = new ArrayList<>();
        for(int i = 0; i < parents.size(); i++){
            for(int j = 0; j < parents.get(i).getChildren().size(); j++){
                if(!parents.get(i).getChildren().get(j).getMember().getObjectID().equals(this.getMember().getObjectID()) && !siblings.contains(parents.get(i).getChildren().get(j))){
                    siblings.add(parents.get(i).getChildren().get(j));
                }
            }
        }
        return siblings;
    }

    /**
     * Partners of every sibling from getSiblings, each kept once.
     */
    public ArrayList<TreeNode> getSiblingsPartners() {
        ArrayList<TreeNode> siblingsPartners = new ArrayList<>();
        for(int i = 0; i < getSiblings().size(); i++) {
            for (int j = 0; j < getSiblings().get(i).getPartners().size(); j++) {
                if(!siblingsPartners.contains(getSiblings().get(i).getPartners().get(j))){
                    siblingsPartners.add(getSiblings().get(i).getPartners().get(j));
                }
            }
        }
        return siblingsPartners;
    }

    /**
     * Children of every sibling, each kept once; a child shared by two siblings appears once.
     */
    public ArrayList<TreeNode> getNiblings(){
        ArrayList<TreeNode> niblings = new ArrayList<>();
        for(int i = 0; i < getSiblings().size(); i++){
            for(int j = 0; j < getSiblings().get(i).getChildren().size(); j++){
                if(!niblings.contains(getSiblings().get(i).getChildren().get(j))){
                    niblings.add(getSiblings().get(i).getChildren().get(j));
                }
            }
        }
        return niblings;
    }

    /**
     * Partners of every nibling, each kept once.
     */
    public ArrayList<TreeNode> getNiblingsPartners(){
        ArrayList<TreeNode> niblingPartner = new ArrayList<>();
        for(int i = 0; i < getNiblings().size(); i++){
            for (int j = 0; j < getNiblings().get(i).getPartners().size(); j++){
                if(!niblingPartner.contains(getNiblings().get(i).getPartners().get(j))){
                    niblingPartner.add(getNiblings().get(i).getPartners().get(j));
                }
            }
        }
        return niblingPartner;
    }

    /**
     * Children of every nibling, each kept once.
     */
    public ArrayList<TreeNode> getGrandNiblings(){
        ArrayList<TreeNode> grandNiblings = new ArrayList<>();
        for(int i = 0; i < getNiblings().size(); i++){
            for(int j = 0; j < getNiblings().get(i).getChildren().size(); j++){
                if(!grandNiblings.contains(getNiblings().get(i).getChildren().get(j))) {
                    grandNiblings.add(getNiblings().get(i).getChildren().get(j));
                }
            }
        }
        return grandNiblings;
    }

    /**
     * Parents of each parent. The add below belongs to the brace-less if, so duplicates are
     * skipped here too.
     */
    public ArrayList<TreeNode> getGrandParents(){
        ArrayList<TreeNode> grandParents = new ArrayList<>();
        for(int i = 0; i < getParents().size(); i++){
            for(int j = 0; j < getParents().get(i).getParents().size(); j++){
                if(!grandParents.contains(getParents().get(i).getParents().get(j)))
                grandParents.add(getParents().get(i).getParents().get(j));
            }
        }
        return grandParents;
    }

    /**
     * For example, grandparents G1 and G2 with children P (a parent) and U yield [U]. U is added
     * once even when both grandparents list it.
     */
    public ArrayList<TreeNode> getUncles(){
        ArrayList<TreeNode> uncles = new ArrayList<>();
        for(int i = 0; i < getGrandParents().size(); i++){
            for(int j = 0; j < getGrandParents().get(i).getChildren().size(); j++){
                // a grandparent's child is an uncle only if it is none of the parents
                boolean isParent = false;
                // The loop checks every parent without breaking early; the flag can only turn
                // true.
                for(int k = 0; k < getParents().size(); k++) {
                    if (getGrandParents().get(i).getChildren().get(j).getMember().getObjectID().equals(getParents().get(k).getMember().getObjectID())) {
                        isParent = true;
                    }
                }
                if (!isParent && !uncles.contains(getGrandParents().get(i).getChildren().get(j))) {
                    uncles.add(getGrandParents().get(i).getChildren().get(j));
                }
            }
        }
        return uncles;
    }

    /**
     * Partners of every uncle, each kept once.
     */
    public ArrayList<TreeNode> getUnclesPartners(){
        ArrayList<TreeNode> unclePartner = new ArrayList<>();
        for(int i = 0; i < getUncles().size(); i++){
            for(int j = 0; j < getUncles().get(i).getPartners().size(); j++){
                if(!unclePartner.contains(getUncles().get(i).getPartners().get(j))){
                    unclePartner.add(getUncles().get(i).getPartners().get(j));
                }
            }
        }
        return unclePartner;
    }

    /**
     * Cousins are reached only through the uncles' own children lists. A child linked to an
     * uncle's partner but not to the uncle is not included.
     */
    public ArrayList<TreeNode> getCousins(){
        ArrayList<TreeNode> cousins = new ArrayList<>();
        for(int i = 0; i < getUncles().size(); i++){
            for(int j = 0; j < getUncles().get(i).getChildren().size(); j++){
                if(!cousins.contains(getUncles().get(i).getChildren().get(j))) {
                    cousins.add(getUncles().get(i).getChildren().get(j));
                }
            }
        }
        return cousins;
    }

    public ArrayList<TreeNode> getCousinsPartners(){
        ArrayList<TreeNode> cousinPartner = new ArrayList<>();
        for(int i = 0; i < getCousins().size(); i++){
            for(int j = 0; j < getCousins().get(i).getPartners().size(); j++) {
                if(!cousinPartner.contains(getCousins().get(i).getPartners().get(j))) {
                    cousinPartner.add(getCousins().get(i).getPartners().get(j));
                }
            }
        }
        return cousinPartner;
    }

    /**
     * Children of every cousin, each kept once.
     */
    public ArrayList<TreeNode> getCousinsChilds(){
        ArrayList<TreeNode> cousinsChilds = new ArrayList<>();
        for(int i = 0; i < getCousins().size(); i++){
            for(int j = 0; j < getCousins().get(i).getChildren().size(); j++) {
                if(!cousinsChilds.contains(getCousins().get(i).getChildren().get(j))) {
                    cousinsChilds.add(getCousins().get(i).getChildren().get(j));
                }
            }
        }
        return cousinsChilds;
    }

    /**
     * Parents of every grandparent, each kept once.
     */
    public ArrayList<TreeNode> getGreatGrandParents(){
        ArrayList<TreeNode> greatGrandParents = new ArrayList<>();
        for(int i = 0; i < getGrandParents().size(); i++){
            for(int j = 0; j < getGrandParents().get(i).getParents().size(); j++){
                if(!greatGrandParents.contains(getGrandParents().get(i).getParents().get(j))) {
                    greatGrandParents.add(getGrandParents().get(i).getParents().get(j));
                }
            }
        }
        return greatGrandParents;
    }

    /**
     * For example, great-grandparents with children GP (a grandparent) and X yield [X]. Matching
     * is by objectID against getGrandParents().
     */
    public ArrayList<TreeNode> getGreatUncles(){
        ArrayList<TreeNode> greatUncles = new ArrayList<>();
        for(int i = 0; i < getGreatGrandParents().size(); i++){
            for(int j = 0; j < getGreatGrandParents().get(i).getChildren().size(); j++){
                // a great-grandparent's child is a great-uncle only if it is none of the grandparents
                boolean isGrandParent = false;
                for(int k = 0; k < getGrandParents().size(); k++) {
                    if (getGreatGrandParents().get(i).getChildren().get(j).getMember().getObjectID().equals(getGrandParents().get(k).getMember().getObjectID())) {
                        isGrandParent = true;
                    }
                }
                if (!isGrandParent && !greatUncles.contains(getGreatGrandParents().get(i).getChildren().get(j))) {
                    greatUncles.add(getGreatGrandParents().get(i).getChildren().get(j));
                }
            }
        }
        return greatUncles;
    }

    /**
     * Appends members category by category in a fixed order, from partners through great-uncles.
     * The categories are not merged, so a person reached through two relations appears once per
     * relation. Every category getter is recomputed for each index read.
     */
    public ArrayList<FamilyMember> getEverybody(){
        ArrayList<FamilyMember> familyMembers = new ArrayList<>();

        // Partners come first, then parents and children, then the wider relatives in the order
        // below.
        for(int i = 0; i < getPartners().size(); i++){
            familyMembers.add(getPartners().get(i).getMember());
        }
        for(int i = 0; i < getParents().size(); i++){
            familyMembers.add(getParents().get(i).getMember());
        }
        for(int i = 0; i < getChildren().size(); i++){
            familyMembers.add(getChildren().get(i).getMember());
        }
        for(int i = 0; i < getChildrenPartners().size(); i++){
            familyMembers.add(getChildrenPartners().get(i).getMember());
        }
        for(int i = 0; i < getGrandChildren().size(); i++){
            familyMembers.add(getGrandChildren().get(i).getMember());
        }
        for(int i = 0; i < getGrandChildrenPartners().size(); i++){
            familyMembers.add(getGrandChildrenPartners().get(i).getMember());
        }
        for(int i = 0; i < getGreatGrandChildren().size(); i++){
            familyMembers.add(getGreatGrandChildren().get(i).getMember());
        }
        for(int i = 0; i < getSiblings().size(); i++){
            familyMembers.add(getSiblings().get(i).getMember());
        }
        for(int i = 0; i < getSiblingsPartners().size(); i++){
            familyMembers.add(getSiblingsPartners().get(i).getMember());
        }
        for(int i = 0; i < getNiblings().size(); i++){
            familyMembers.add(getNiblings().get(i).getMember());
        }
        for(int i = 0; i < getNiblingsPartners().size(); i++){
            familyMembers.add(getNiblingsPartners().get(i).getMember());
        }
        for(int i = 0; i < getGrandNiblings().size(); i++){
            familyMembers.add(getGrandNiblings().get(i).getMember());
        }
        for(int i = 0; i < getGrandParents().size(); i++){
            familyMembers.add(getGrandParents().get(i).getMember());
        }
        for(int i = 0; i < getUncles().size(); i++){
            familyMembers.add(getUncles().get(i).getMember());
        }
        for(int i = 0; i < getUnclesPartners().size(); i++){
            familyMembers.add(getUnclesPartners().get(i).getMember());
        }
        for(int i = 0; i < getCousins().size(); i++){
            familyMembers.add(getCousins().get(i).getMember());
        }
        for(int i = 0; i < getCousinsPartners().size(); i++){
            familyMembers.add(getCousinsPartners().get(i).getMember());
        }
        for(int i = 0; i < getCousinsChilds().size(); i++){
            familyMembers.add(getCousinsChilds().get(i).getMember());
        }
        for(int i = 0; i < getGreatGrandParents().size(); i++){
            familyMembers.add(getGreatGrandParents().get(i).getMember());
        }
        for(int i = 0; i < getGreatUncles().size(); i++){
            familyMembers.add(getGreatUncles().get(i).getMember());
        }

        // Returns FamilyMember objects, not nodes, so link information is dropped.
        return familyMembers;
    }



    //-------------------------------------------------------------------------INIT AND CREATION METHODS---------------------------------------------------------------------------------//

    public TreeNode initWithMember(FamilyMember member){
        // Passes this node's fields to the constructor and then overwrites every one of them. The
        // result is a fresh generation-0 node with its own empty lists and no tie to the receiver.
        // This is why createPlaceholderParents can call it on this.
        TreeNode t = new TreeNode(member, branchDepthDown, branchDepthUp, branchWidthDown, branchWidthUp, parents, children, partners, generation, corner);
        t.member = member;
        // Fresh lists are required because the constructor stored the receiver's list references;
        // without them the new node would share and mutate this node's links.
        t.parents = new ArrayList<TreeNode>();
        t.partners = new ArrayList<TreeNode>();
        t.children = new ArrayList<TreeNode>();
        t.generation = 0;
        t.branchDepthUp = 0;
        t.branchDepthDown = 0;
        t.branchWidthUp = 0;
        t.branchWidthDown = 0;
        t.corner = false;
        return t;
    }

    // parent node creation
    public void createParent(FamilyMember fm){
        // Creates a parent one generation up and links it both ways. There is no duplicate check,
        // and the new parent is not made a partner of any existing parent.
        TreeNode parentNode = new TreeNode().initWithMember(fm);
        parentNode.generation = this.generation - 1;
        parentNode.children.add(this);
        parents.add(parentNode);
    }

    // partner node creation
    public void createPartner(FamilyMember fm){
        // Links the new partner both ways. Its generation stays 0 from initWithMember rather than
        // matching this node.
        TreeNode partnerNode = new TreeNode().initWithMember(fm);
        partnerNode.partners.add(this);
        partners.add(partnerNode);
    }

    //children node creation recebe uma partner node ou um nó nulo
    public void createChildren(FamilyMember fm, TreeNode partner){
        // partner must be a node, since getMember() is called on it. To create a child whose only
        // parent is this node, pass an empty node, for example the one findRelationOption returns
        // when nothing matches.
        TreeNode c = new TreeNode().initWithMember(fm);
        c.generation = this.generation + 1;
        // With a real partner, the two are made mutual partners if not already, and the child gets
        // both of them as parents.
        if (partner.getMember() != null) {
            if(!this.partners.contains(partner)){
                this.partners.add(partner);}
            if(!partner.partners.contains(this)) {
                partner.partners.add(this);
            }
            if(!c.parents.contains(partner)) {
                c.parents.add(partner);
            }
            if(!partner.children.contains(c)) {
                partner.children.add(c);
            }
        }
        // The guards matter when partner is this node itself: the child then already lists it as
        // parent and is already in this.children, so no entry is doubled.
        if(!c.parents.contains(this)) {
            c.parents.add(this);
        }
        if(!this.children.contains(c)) {
            this.children.add(c);
        }
    }

    /**
     * Same as createParent, but also stores the corner flag on the new parent.
     */
    public void createParent(FamilyMember fm, boolean corner){
        TreeNode parentNode = new TreeNode().initWithMember(fm);
        parentNode.corner = corner;
        parentNode.generation = this.generation - 1;
        parentNode.children.add(this);
        parents.add(parentNode);
    }

    /**
     * Same as the two-argument createChildren, plus the corner flag on the new child.
     */
    public void createChildren(FamilyMember fm, TreeNode partner, boolean corner){
        TreeNode c = new TreeNode().initWithMember(fm);
        c.corner = corner;
        c.generation = this.generation + 1;
        if (partner.getMember() != null) {
            if(!this.partners.contains(partner)){
                this.partners.add(partner);}
            if(!partner.partners.contains(this)) {
                partner.partners.add(this);
            }
            if(!c.parents.contains(partner)) {
                c.parents.add(partner);
            }
            if(!partner.children.contains(c)) {
                partner.children.add(c);
            }
        }
        if(!c.parents.contains(this)) {
            c.parents.add(this);
        }
        if(!this.children.contains(c)) {
            this.children.add(c);
        }
    }



    //metodo que encontra opção de relação em um vetor de treenodes
    public TreeNode findRelationOption(String relationOption, ArrayList<TreeNode> list){
        // Scans linearly and stops at the first node whose member objectID equals relationOption.
        // A null list or no match returns a fresh empty node, so callers test getMember() != null.
        // Every listed node must have a member.
        boolean found = false;
        TreeNode node = new TreeNode();
        int i = 0;
        if (list == null) {
        }
        else {
            while (!found && i < list.size()) {
                if (relationOption.equals(list.get(i).getMember().getObjectID())) {
                    found = true;
                    node = list.get(i);
                }
                i = i + 1;
            }
        }

        return node;
    }

    //metodo que encontra a opção de relação em um treenode(nó de parentesco com 1 parametro)
    public TreeNode findRelationOption(String relationOption, TreeNode n){
        // Returns n only when its member's objectID matches. A null n or a mismatch yields a fresh
        // empty node.
        TreeNode node = new TreeNode();
        if (n != null && relationOption.equals(n.getMember().getObjectID())) {
            node = n;
        }

        return node;
    }

    //--------------------------------------placeholders creation------------------------------------//
    public void createPlaceholderParentWithGender(String gender){
        // Works like createParent with a generated placeholder member. Unlike
        // createPlaceholderParents, it does not randomize age or photo.
        FamilyMember member = new FamilyMember().placeholderMemberWithGender(gender);
        TreeNode parentNode = new TreeNode().initWithMember(member);
        parentNode.generation = this.generation - 1;
        parentNode.children.add(this);
        parents.add(parentNode);
    }



    public void createPlaceholderParents(){
        // Calling initWithMember on this is harmless, because every field of the returned node is
        // overwritten and this node is unchanged.
        TreeNode fatherNode = this.initWithMember(new FamilyMember().placeholderMemberWithGender("Masculino"));
        fatherNode.generation = this.generation - 1;
        fatherNode.children.add(this);
        // Randomizing after the child link makes the depth include this branch. If this node has
        // no children, the father's depth is 2 down + 1 up − 1 = 2, so the age falls in 20–32.
        fatherNode.randomizePhotoUrlAndAge();
        //node has father
        parents.add(fatherNode);


        // The mother is built the same way as the father, and her age is drawn independently.
        TreeNode motherNode = this.initWithMember(new FamilyMember().placeholderMemberWithGender("Feminino"));
        motherNode.generation = this.generation - 1;
        motherNode.children.add(this);
        motherNode.randomizePhotoUrlAndAge();
        //node has mother
        parents.add(motherNode);

        //parents are each others partners
        motherNode.partners.add(fatherNode);
        // The partner link is added after both ages are set; it does not change them, since depth
        // ignores partners.
        fatherNode.partners.add(motherNode);

    }



    /**
     * Unlike createChildren, partner may be null here because it is tested directly. An empty node
     * would instead be linked as a real partner.
     */
    public void createPlaceholderChildrenWithGender(String gender, TreeNode partner){

        FamilyMember member = new FamilyMember().placeholderMemberWithGender(gender);
        TreeNode childrenNode = new TreeNode().initWithMember(member);
        childrenNode.generation = this.generation + 1;
        if (partner != null) {
            if(!this.partners.contains(partner)){
                this.partners.add(partner);}
            if(!partner.partners.contains(this)) {
                partner.partners.add(this);
            }
            if(!childrenNode.parents.contains(partner)) {
                childrenNode.parents.add(partner);
            }
            if(!partner.children.contains(childrenNode)) {
                partner.children.add(childrenNode);
            }
        }
        if(!childrenNode.parents.contains(this)){
            childrenNode.parents.add(this);
        }
        if(!this.children.contains(childrenNode)){
            this.children.add(childrenNode);
        }
    }



    //--------------------------------------------WIDTH AND DEPTH METHODS------------------------------------------//

    //somando a largura up com a largura down, tirando 1 (pq os 2 estão no mesmo membro)
    public int calculateNodeBranchDepth(){
        // The node itself is counted in both directions, hence −1. With one leaf parent and one
        // leaf child, down = 2 and up = 2, so the result is 3 generations.
        int depthDown = this.calculateNodeBranchDepthDown();
        int depthUp = this.calculateNodeBranchDepthUp();
        return depthDown + depthUp - 1;
    }

    //calcula recursivamente a largura do subramo de baixo
    public int calculateNodeBranchDepthDown(){
        // A childless node is one level deep on its own.
        if(children.size() == 0){
            branchDepthDown = 1;
        } else{
            branchDepthDown = 2;
            for(TreeNode t: children){
                int aux = t.calculateNodeBranchDepthDown() + 1;
                // For integers, aux + 1 > branchDepthDown holds exactly when aux >=
                // branchDepthDown, so this keeps the maximum of child depth + 1, with 2 as the
                // floor.
                if(aux + 1 > branchDepthDown){
                    branchDepthDown = aux;
                }
            }
        }
        return branchDepthDown;
    }

    //calcula recursivamente a largura do subramo de cima
    public int calculateNodeBranchDepthUp(){
        // With no parents the branch above is this node alone; otherwise it keeps the maximum
        // parent depth + 1.
        if(parents.size() == 0){
            branchDepthUp = 1;
        } else{
            branchDepthUp = 2;
            for(TreeNode  t: parents){
                int aux = t.calculateNodeBranchDepthUp() + 1;
                if(aux > branchDepthUp){
                    branchDepthUp = aux;
                }
            }
        }
        return branchDepthUp;
    }


    //seleciona o maior entre as larguras de cada subramo
    public int calculateNodeBranchWidth() {
        // The method returns the wider of the two branches. Both calls also refresh the cached
        // width fields.
        int widthDown = this.calculateNodeBranchWidthDown();
        int widthUp = this.calculateNodeBranchWidthUp();
        if (widthUp > widthDown) {
            widthDown = widthUp;
        }
        return widthDown;
    }

    //calcula recursivamente a concentração do subramo de baixo
    public int calculateNodeBranchWidthDown(){
        // Base width is one slot for the member, or two when the member has at least one partner
        // beside them.
        if(partners.size() == 0) {
            branchWidthDown = 1;
        } else {
            branchWidthDown = 2;
        }
        // Children's widths are summed and replace the base when larger. A node with a partner and
        // three childless, partnerless children gives max(2, 1+1+1) = 3.
        if (children.size() > 0) {
            int aux = 0;
            for (TreeNode t : children) {
                aux += t.calculateNodeBranchWidthDown();
            }
            if (aux > branchWidthDown) {
                branchWidthDown = aux;
            }

        }
        return branchWidthDown;
    }

    //calcula recursivamente a concentração do subramo de cima
    public int calculateNodeBranchWidthUp(){
        // One parent or none needs a single slot above; two or more need at least two.
        if(parents.size() <= 1) {
            branchWidthUp = 1;
        } else {
            branchWidthUp = 2;
        }
        // Parents' widths are summed. Two parents with no parents of their own give 1+1 = 2. If
        // each of them has two parents, each parent counts 2 and the total is 4.
        if (parents.size() > 0) {
            int aux = 0;
            for (TreeNode t : parents) {
                aux += t.calculateNodeBranchWidthUp();
            }
            if (aux > branchWidthUp) {
                branchWidthUp = aux;
            }

        }
        return  branchWidthUp;
    }

    public void randomizePhotoUrlAndAge(){
        Random random = new Random();
        // Recomputing depth also rewrites the depth fields of every node the recursion reaches.
        int depth = calculateNodeBranchDepth();
        // Age is 0–12 plus 20 per level beyond the first: depth 1 gives 0–12, depth 2 gives 20–32
        // and depth 3 gives 40–52.
        int aux = random.nextInt((13)) + (depth - 1) *20;
        getMember().setIdade(aux);
        // The photo is always set to the avatar drawable and the fixed URL string "notposted".
        getMember().setPhotoID(R.drawable.avatar);
        getMember().setPhotoUrl("notposted");
    }

}
