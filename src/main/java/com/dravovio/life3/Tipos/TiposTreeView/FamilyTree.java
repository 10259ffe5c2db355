/*
 * Builds a FamilyTree from the user's FamilyMember record and from per-relation lists of
 * relatives, then works out the grid size used to lay the tree out. Each makeTree overload
 * attaches relatives to a root TreeNode generation by generation: partners, then children, their
 * partners and descendants, then parents, siblings, grandparents, uncles, cousins and
 * great-grandparents. Each relative is found by looking up its masterID, and for children its
 * relationOption, among nodes that earlier steps created, so the order of the steps is required.
 * Afterwards the code measures depth and width in cells, splits the width into left and right
 * halves around the parents, and widens a half when its grandparents row needs more room. It then
 * multiplies by kCellSize to get the content size, while makeSmallTree does the same for partners,
 * children and parents only, with a simpler width.
 */
package com.dravovio.life3.Tipos.TiposTreeView;

import android.util.Log;

import com.dravovio.life3.Utils.DataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one built tree: the root node, the parent and grandparent references picked out for
 * layout, and the cell counts derived from them. makeTree and makeSmallTree are instance methods,
 * but each fills a new FamilyTree and returns it, leaving the receiver's own fields unchanged.
 */
public class FamilyTree {

    /**
     * Root of the tree, holding the user; every relative is reached from it through TreeNode's
     * relation getters.
     */
    private TreeNode mainNode;
    /**
     * Number of rows, from calculateNodeBranchDepth on the root; contentSizeHeight is this times
     * kCellSize.
     */
    private int generations;
    /**
     * Width in cells. During makeTree it first holds the block width under the user or under the
     * first parent, and at the end it is replaced by leftWidth + rightWidth.
     */
    private int treeWidth;
    /**
     * Width and height of the drawable content: cell counts multiplied by kCellSize.
     */
    private int contentSizeWidth;
    private int contentSizeHeight;
    /**
     * Cells left of the centre line: the left parent's sibling blocks plus half the central block,
     * or leftGrandparentsWidth when that is larger.
     */
    private int leftWidth;
    /**
     * Cells right of the centre line, built the same way from the right parent's siblings and
     * grandparents.
     */
    private int rightWidth;
    /**
     * Extra cells by which the left grandparents row is wider than the left block; it stays 0 when
     * the row fits. Only the left side records this value.
     */
    private int leftSpace;
    /**
     * Cells the left grandparents row needs: per grandparent, 1 when it has no parents, otherwise
     * the child count of its first parent, and at least 2.
     */
    private int leftGrandparentsWidth;
    private int rightGrandparentsWidth;

    /**
     * Siblings of the left parent, gathered from the left grandparents' children with the parent
     * itself removed; their block widths add to leftWidth.
     */
    private ArrayList<TreeNode> leftUncleList = new ArrayList<>();
    /**
     * The same list for the right parent, feeding rightWidth.
     */
    private ArrayList<TreeNode> rightUncleList = new ArrayList<>();

    /**
     * The left parent's own parents list, taken from getParents() on that parent; it stays empty
     * when the user has no parents.
     */
    private ArrayList<TreeNode> leftGrandparentsList = new ArrayList<>();
    /**
     * The right parent's parents list; it stays empty unless the user has a second parent.
     */
    private ArrayList<TreeNode> rightGrandparentsList = new ArrayList<>();

    /**
     * These start as empty nodes, so after makeTree getMember() == null means "no parent on this
     * side". The layout code relies on that check instead of a null check.
     */
    private TreeNode leftParent = new TreeNode();
    private TreeNode rightParent = new TreeNode();

    public TreeNode getMainNode() {
        return mainNode;
    }

    public void setMainNode(TreeNode mainNode) {
        this.mainNode = mainNode;
    }

    public int getGenerations() {
        return generations;
    }

    public void setGenerations(int generations) {
        this.generations = generations;
    }

    public int getTreeWidth() {
        return treeWidth;
    }

    public void setTreeWidth(int treeWidth) {
        this.treeWidth = treeWidth;
    }

    public int getContentSizeWidth() {
        return contentSizeWidth;
    }

    public void setContentSizeWidth(int contentSizeWidth) {
        this.contentSizeWidth = contentSizeWidth;
    }

    public int getContentSizeHeight() {
        return contentSizeHeight;
    }

    public void setContentSizeHeight(int contentSizeHeight) {
        this.contentSizeHeight = contentSizeHeight;
    }

    public int getLeftGrandparentsWidth() {
        return leftGrandparentsWidth;
    }

    public void setLeftGrandparentsWidth(int leftGrandparentsWidth) {
        this.leftGrandparentsWidth = leftGrandparentsWidth;
    }

    public int getLeftWidth() {
        return leftWidth;
    }

    public void setLeftWidth(int leftWidth) {
        this.leftWidth = leftWidth;
    }

    public int getRightGrandparentsWidth() {
        return rightGrandparentsWidth;
    }

    public void setRightGrandparentsWidth(int rightGrandparentsWidth) {
        this.rightGrandparentsWidth = rightGrandparentsWidth;
    }

    public int getRightWidth() {
        return rightWidth;
    }

    public void setRightWidth(int rightWidth) {
        this.rightWidth = rightWidth;
    }

    /**
     * Returns the field's list itself, so changes the caller makes to it are seen by this tree.
     */
    public ArrayList<TreeNode> getLeftUncleList() {
        return leftUncleList;
    }

    /**
     * Replaces the list reference. makeTree fills the lists of the tree it creates, not those of
     * this instance.
     */
    public void setLeftUncleList(ArrayList<TreeNode> leftUncleList) {
        this.leftUncleList = leftUncleList;
    }

    public ArrayList<TreeNode> getRightUncleList() {
        return rightUncleList;
    }

    public void setRightUncleList(ArrayList<TreeNode> rightUncleList) {
        this.rightUncleList = rightUncleList;
    }

    public ArrayList<TreeNode> getLeftGrandparentsList() {
        return leftGrandparentsList;
    }

    public void setLeftGrandparentsList(ArrayList<TreeNode> leftGrandparentsList) {
        this.leftGrandparentsList = leftGrandparentsList;
    }

    public ArrayList<TreeNode> getRightGrandparentsList() {
        return rightGrandparentsList;
    }

    public void setRightGrandparentsList(ArrayList<TreeNode> rightGrandparentsList) {
        this.rightGrandparentsList = rightGrandparentsList;
    }

    public TreeNode getLeftParent() {
        return leftParent;
    }

    public void setLeftParent(TreeNode leftParent) {
        this.leftParent = leftParent;
    }

    public TreeNode getRightParent() {
        return rightParent;
    }

    public void setRightParent(TreeNode rightParent) {
        this.rightParent = rightParent;
    }

    public int getLeftSpace() {
        return leftSpace;
    }

    public void setLeftSpace(int leftSpace) {
        this.leftSpace = leftSpace;
    }

    /**
     * Read once from the DataHolder singleton when the class is initialized. Because the field is
     * public and non-final, a later value has to be assigned to it directly. Every content size
     * here is a cell count times this value.
     */
    public static int kCellSize = DataHolder.getInstance().getkCellSize();
    public static int kPhotoSize = 150;
    public static int kNodeSize = 225;

    /**
     * Full build in which HMpartners maps a person's objectID to the objectID of the partner to
     * show with them. For a person with an entry, that partner is attached first so it sits at
     * partner index 0, and the remaining partners follow. Only children whose relationOption names
     * that partner are attached. Without an entry, partners keep list order and children are
     * matched to partner 0.
     */
    public FamilyTree makeTree(FamilyMember user,
                               List<FamilyMember> FMpartners,
                               List<FamilyMember> FMchildren,
                               List<FamilyMember> FMchildPartners,
                               List<FamilyMember> FMgrandchildren,
                               List<FamilyMember> FMgrandchildrenPartners,
                               List<FamilyMember> FMgreatchildren,
                               List<FamilyMember> FMparents,
                               List<FamilyMember> FMsiblings,
                               List<FamilyMember> FMsiblingsInLaw,
                               List<FamilyMember> FMniblings,
                               List<FamilyMember> FMniblingsPartners,
                               List<FamilyMember> FMgrandNiblings,
                               List<FamilyMember> FMgrandparents,
                               List<FamilyMember> FMuncles,
                               List<FamilyMember> FMunclePartners,
                               List<FamilyMember> FMcousins,
                               List<FamilyMember> FMcousinPartners,
                               List<FamilyMember> FMcousinsChilds,
                               List<FamilyMember> FMgreatparents,
                               List<FamilyMember> FMgreatUncles,
                               HashMap<String,String> HMpartners) {
        // Generation 1 - Main User

        FamilyTree tree = new FamilyTree();
        // initWithMember's result becomes the root, and every lookup below starts from it.
        tree.mainNode = new TreeNode().initWithMember(user);

        // First pass. With no HMpartners entry for the user, every partner is attached in list
        // order; with an entry, only the partner whose objectID equals it is attached. Example: an
        // entry "u1" -> "p2" with partners [p1, p2] attaches only p2 here.
        for (int i = 0; i < FMpartners.size(); i++) {
            if (HMpartners.get(tree.mainNode.getObjectID()) == null){
                tree.mainNode.createPartner(FMpartners.get(i));
            } else if (FMpartners.get(i).getObjectID().equals(HMpartners.get(tree.mainNode.getObjectID()))){
                tree.mainNode.createPartner(FMpartners.get(i));
            }
        }

        // Second pass, which adds every partner the first pass skipped, after the preferred one.
        // Continuing the example, p1 is added now, giving partners [p2, p1], so index 0 is the
        // preferred partner that createCorrectChildren falls back to.
        for (int i = 0; i < FMpartners.size(); i++) {
            boolean added = false;
            for (int j = 0; j < tree.mainNode.getPartners().size(); j++) {
                // This is a reference comparison: a partner counts as added only when a partner
                // node holds this same FamilyMember instance. An equal but distinct object does
                // not count as added.
                if (tree.mainNode.getPartners().get(j).getMember() == FMpartners.get(i)){
                    added = true;
                }
            }
            if (!added){
                tree.mainNode.createPartner(FMpartners.get(i));
            }
        }

        // Generation 2 - Main User's Children
        for (int i = 0; i < FMchildren.size(); i++) {
            TreeNode childrenOption = new TreeNode();
            // This guard is needed because createCorrectChildren reads getPartners().get(0). A
            // child of a user with no partners is attached with an empty node as the other
            // parent, as in the overload without HMpartners.
            if(tree.mainNode.getPartners().size() > 0){
                createCorrectChildren(tree.mainNode,FMchildren.get(i),HMpartners);
            } else {
                tree.mainNode.createChildren(FMchildren.get(i), childrenOption);
            }
        }

        // Generation 2 - Main User's Children's Partners
        for (int i = 0; i < FMchildPartners.size(); i++) {
            // The partner's masterID names the child it belongs to, so the search runs over the
            // user's children, which must already be attached above.
            TreeNode child = new TreeNode().findRelationOption(FMchildPartners.get(i).getMasterID(), tree.mainNode.getChildren());
            // A partner whose masterID matches no child is skipped, because the lookup result then
            // has no member.
            if(child.getMember() != null){
                // Same preferred-partner rule as for the user: with no entry for this child every
                // partner is attached, and with an entry only the named one. addRestOfPartners
                // below appends the others.
                if (HMpartners.get(child.getObjectID()) == null){
                    child.createPartner(FMchildPartners.get(i));
                } else if (FMchildPartners.get(i).getObjectID().equals(HMpartners.get(child.getObjectID()))){
                    child.createPartner(FMchildPartners.get(i));
                }
            }
        }

        // Appends the children's partners that the loop above left out, so each child ends with
        // all its partners and the preferred one first.
        addRestOfPartners(FMchildPartners, tree.mainNode.getChildren());
        // Generation 3 -  Main User's Grandchildren
        for (int i = 0; i < FMgrandchildren.size(); i++) {
            // The grandchild's masterID names the user's child it descends from.
            // createCorrectChildren then checks the grandchild's other parent among that child's
            // partners.
            TreeNode child = new TreeNode().findRelationOption(FMgrandchildren.get(i).getMasterID(), tree.mainNode.getChildren());

            TreeNode childrenOption = new TreeNode();
            // Same branching as for the user's children. When the child has partners, the
            // grandchild needs a matching partner; when it has none, the grandchild is attached
            // with an empty node as the other parent.
            if(child.getPartners().size()>0){
                createCorrectChildren(child,FMgrandchildren.get(i),HMpartners);
            } else {
                child.createChildren(FMgrandchildren.get(i), childrenOption);
            }

        }

        // Generation 3 -  Main User's Grandchildren's Partners
        for (int i = 0; i < FMgrandchildrenPartners.size(); i++) {
            // The search runs over mainNode.getGrandChildren(), so this loop depends on the
            // grandchildren attached by the loop above.
            TreeNode grandchild = new TreeNode().findRelationOption(FMgrandchildrenPartners.get(i).getMasterID(), tree.mainNode.getGrandChildren());
            if(grandchild.getMember() != null){
                if (HMpartners.get(grandchild.getObjectID()) == null){
                    grandchild.createPartner(FMgrandchildrenPartners.get(i));
                } else if (FMgrandchildrenPartners.get(i).getObjectID().equals(HMpartners.get(grandchild.getObjectID()))){
                    grandchild.createPartner(FMgrandchildrenPartners.get(i));
                }
            }
        }

        // Adds the remaining grandchildren's partners after any preferred one.
        addRestOfPartners(FMgrandchildrenPartners, tree.mainNode.getGrandChildren());
        // Generation 4 -  Main User's Great Grandchildren
        for (int i = 0; i < FMgreatchildren.size(); i++) {
            // At this depth the overloads taking true are used, passing that flag through
            // createCorrectChildren or createChildren.
            TreeNode grandchild = new TreeNode().findRelationOption(FMgreatchildren.get(i).getMasterID(), tree.mainNode.getGrandChildren());

            if(grandchild.getPartners().size()>0){
                createCorrectChildren(grandchild,FMgreatchildren.get(i),HMpartners, true);
            } else {
                grandchild.createChildren(FMgreatchildren.get(i), new TreeNode(), true);
            }

        }

        // Generation 1 - Parents
        if (FMparents.size() > 0) {
            // Only the first two entries of FMparents are used; any further entries are ignored.
            tree.mainNode.createParent(FMparents.get(0));
            TreeNode firstParent = tree.mainNode.getParents().get(0);

            if (FMparents.size() > 1) {
                tree.mainNode.createParent(FMparents.get(1));
                TreeNode secondParent = tree.mainNode.getParents().get(1);
                // The two parents become each other's partners by adding to the partner lists
                // directly, not through createPartner, so each list holds the other's existing
                // node.
                secondParent.getPartners().add(firstParent);
                firstParent.getPartners().add(secondParent);
            }
        }

        // Generation 1 - Siblings
        for (int i = 0; i < FMsiblings.size(); i++) {
            // A sibling is attached only when its masterID and its relationOption both name one of
            // the user's parents. It becomes a child of the first, with the second as the other
            // parent, so a sibling with one known parent is not added.
            TreeNode parent1 = new TreeNode().findRelationOption(FMsiblings.get(i).getMasterID(), tree.mainNode.getParents());
            TreeNode parent2 = new TreeNode().findRelationOption(FMsiblings.get(i).getRelationOption(), tree.mainNode.getParents());
            if(parent1.getMember() != null && parent2.getMember() != null){
                parent1.createChildren(FMsiblings.get(i), parent2);
            }
        }

        // Generation 1 - Siblings' Partners
        for (int i = 0; i < FMsiblingsInLaw.size(); i++) {
            // Siblings' partners use the same preferred-partner rule as the user's children, with
            // the search running over mainNode.getSiblings().
            TreeNode sibling = new TreeNode().findRelationOption(FMsiblingsInLaw.get(i).getMasterID(), tree.mainNode.getSiblings());
            if(sibling.getMember() != null){
                if (HMpartners.get(sibling.getObjectID()) == null){
                    sibling.createPartner(FMsiblingsInLaw.get(i));
                } else if (FMsiblingsInLaw.get(i).getObjectID().equals(HMpartners.get(sibling.getObjectID()))){
                    sibling.createPartner(FMsiblingsInLaw.get(i));
                }
            }
        }

        addRestOfPartners(FMsiblingsInLaw, tree.mainNode.getSiblings());

        // Generation 2 - Siblings' Children
        for (int i = 0; i < FMniblings.size(); i++) {
            // Niblings are attached only under siblings that have at least one partner. Unlike the
            // user's own children, a sibling with no partner has no empty-node fallback and gets
            // none of its FMniblings entries.
            TreeNode sibling = new TreeNode().findRelationOption(FMniblings.get(i).getMasterID(), tree.mainNode.getSiblings());
            if(sibling.getPartners().size()>0){
                createCorrectChildren(sibling,FMniblings.get(i),HMpartners);
            }
        }


        // Generation 2 - Siblings' Children's Partners
        for (int i = 0; i < FMniblingsPartners.size(); i++) {
            // The search runs over getNiblings(), which the loop above filled.
            TreeNode nibling = new TreeNode().findRelationOption(FMniblingsPartners.get(i).getMasterID(), tree.mainNode.getNiblings());
            if(nibling.getMember() != null){
                if (HMpartners.get(nibling.getObjectID()) == null){
                    nibling.createPartner(FMniblingsPartners.get(i));
                } else if (FMniblingsPartners.get(i).getObjectID().equals(HMpartners.get(nibling.getObjectID()))){
                    nibling.createPartner(FMniblingsPartners.get(i));
                }
            }
        }

        addRestOfPartners(FMniblingsPartners, tree.mainNode.getNiblings());
        // Generation 3 - Siblings' Children's Children

        for (int i = 0; i < FMgrandNiblings.size(); i++) {
            // Grand-niblings also need a nibling with a partner, and they use the overload that
            // passes true.
            TreeNode nibling = new TreeNode().findRelationOption(FMgrandNiblings.get(i).getMasterID(), tree.mainNode.getNiblings());
            if(nibling.getPartners().size()>0){
                createCorrectChildren(nibling,FMgrandNiblings.get(i),HMpartners, true);
            }
        }


        // Grandparents hang from the parent named by masterID, so the parents must be attached
        // first, as they are above.
        for (int i = 0; i < FMgrandparents.size(); i++) {
            TreeNode parent = new TreeNode().findRelationOption(FMgrandparents.get(i).getMasterID(), tree.mainNode.getParents());
            if(parent.getMember() != null){
                parent.createParent(FMgrandparents.get(i));
            }
        }


        // Uncles need both grandparents found, one by masterID and one by relationOption, which is
        // the same two-parent rule used for siblings. The search runs over getGrandParents(),
        // covering both parents' sides.
        for (int i = 0; i < FMuncles.size(); i++) {
            TreeNode grandParent = new TreeNode().findRelationOption(FMuncles.get(i).getMasterID(), tree.mainNode.getGrandParents());
            TreeNode grandParentPartner = new TreeNode().findRelationOption(FMuncles.get(i).getRelationOption(), tree.mainNode.getGrandParents());
            if(grandParent.getMember() != null && grandParentPartner.getMember() != null){
                grandParent.createChildren(FMuncles.get(i), grandParentPartner);
            }
        }

        // Uncles' partners follow the preferred-partner rule, and addRestOfPartners then adds the
        // rest.
        for (int i = 0; i < FMunclePartners.size(); i++) {
            TreeNode uncle = new TreeNode().findRelationOption(FMunclePartners.get(i).getMasterID(), tree.mainNode.getUncles());
            if(uncle.getMember() != null){
                if (HMpartners.get(uncle.getObjectID()) == null){
                    uncle.createPartner(FMunclePartners.get(i));
                } else if (FMunclePartners.get(i).getObjectID().equals(HMpartners.get(uncle.getObjectID()))){
                    uncle.createPartner(FMunclePartners.get(i));
                }
            }
        }

        addRestOfPartners(FMunclePartners, tree.mainNode.getUncles());
        // Cousins, like niblings, are attached only under uncles that have a partner.
        for (int i = 0; i < FMcousins.size(); i++) {
            TreeNode uncle = new TreeNode().findRelationOption(FMcousins.get(i).getMasterID(), tree.mainNode.getUncles());
            if (uncle.getPartners().size()>0){
                createCorrectChildren(uncle,FMcousins.get(i),HMpartners);
            }
        }

        // The search runs over getCousins(), which the loop above filled.
        for (int i = 0; i < FMcousinPartners.size(); i++) {
            TreeNode cousin = new TreeNode().findRelationOption(FMcousinPartners.get(i).getMasterID(), tree.mainNode.getCousins());
            if(cousin.getMember() != null){
                if (HMpartners.get(cousin.getObjectID()) == null){
                    cousin.createPartner(FMcousinPartners.get(i));
                } else if (FMcousinPartners.get(i).getObjectID().equals(HMpartners.get(cousin.getObjectID()))){
                    cousin.createPartner(FMcousinPartners.get(i));
                }
            }
        }
        addRestOfPartners(FMcousinPartners, tree.mainNode.getCousins());

        // Cousins' children need a cousin with a partner, and they use the overload that passes
        // true.
        for (int i = 0; i < FMcousinsChilds.size(); i++) {
            TreeNode cousin = new TreeNode().findRelationOption(FMcousinsChilds.get(i).getMasterID(), tree.mainNode.getCousins());
            if(cousin.getPartners().size()>0){
                createCorrectChildren(cousin,FMcousinsChilds.get(i),HMpartners, true);
            }
        }

        // Great-grandparents attach to the grandparent named by masterID, with the flag set to
        // true.
        for (int i = 0; i < FMgreatparents.size(); i++) {
            TreeNode grandParent = new TreeNode().findRelationOption(FMgreatparents.get(i).getMasterID(), tree.mainNode.getGrandParents());
            if(grandParent.getMember() != null){
                grandParent.createParent(FMgreatparents.get(i), true);
            }
        }

        // Great-uncles need both great-grandparents found, the same two-parent rule used for
        // siblings and uncles.
        for (int i = 0; i < FMgreatUncles.size(); i++) {
            TreeNode greatGrandParents = new TreeNode().findRelationOption(FMgreatUncles.get(i).getMasterID(), tree.mainNode.getGreatGrandParents());
            TreeNode greatGrandParentsPartners = new TreeNode().findRelationOption(FMgreatUncles.get(i).getRelationOption(), tree.mainNode.getGreatGrandParents());
            if(greatGrandParents.getMember() != null && greatGrandParentsPartners.getMember() != null){
                greatGrandParents.createChildren(FMgreatUncles.get(i), greatGrandParentsPartners, true);
            }
        }


        // Logs the attached relation lists before measuring; the tree is not changed.
        logDebug(tree);


        // Go to top of tree
        tree.generations = tree.mainNode.calculateNodeBranchDepth();
        // Width of the block below the user; it is replaced just below when the user has a first
        // parent.
        tree.treeWidth = tree.mainNode.calculateNodeBranchWidthDown();

        // Index 0 of getParents() becomes the left side and index 1 the right side, so the order
        // of FMparents decides which side each parent is drawn on.
        if(tree.mainNode.getParents().size()>0){
            tree.leftParent = tree.mainNode.getParents().get(0);
            tree.leftGrandparentsList = tree.mainNode.getParents().get(0).getParents();
        }
        if(tree.mainNode.getParents().size()>1){
            tree.rightParent = tree.mainNode.getParents().get(1);
            tree.rightGrandparentsList = tree.mainNode.getParents().get(1).getParents();
        }

        if(tree.leftParent.getMember() != null)
        {
            // This replaces the user-rooted width from the line above with the width under the
            // first parent. That block includes the user's siblings, because they were created as
            // that parent's children. With no parents, leftParent is still the empty node from the
            // field initializer, and the user-rooted width is kept.
            tree.treeWidth = tree.leftParent.calculateNodeBranchWidthDown();
        }

        // Summed block widths of the left and right parents' siblings, in cells.
        int left = 0;
        int right = 0;

        // Collects the left parent's siblings. contains keeps a child shared by both grandparents
        // from being listed twice, and remove takes the left parent out again after each
        // grandparent adds it. Example: grandparents G1 and G2, both with children [P, A], give
        // [A]: G1 adds P and A and P is removed, then G2 adds P again and P is removed again.
        if(tree.leftGrandparentsList.size()>0){
            for (int i = 0; i < tree.leftGrandparentsList.size(); i++)
            {
                TreeNode grandParent = tree.leftGrandparentsList.get(i);
                // Add left parent's siblings
                for (int j = 0; j < tree.leftGrandparentsList.get(i).getChildren().size(); j++) {

                    if (!tree.leftUncleList.contains(grandParent.getChildren().get(j)))
                    {
                        tree.leftUncleList.add(grandParent.getChildren().get(j));
                    }
                }
                tree.leftUncleList.remove(tree.leftParent);
            }
        }

        // Each uncle adds the full width of its descendant block, so cousins and their children
        // widen the left half.
        for (TreeNode treeNode : tree.leftUncleList) {
            int uncleBlockWidth = treeNode.calculateNodeBranchWidthDown();
            left += uncleBlockWidth;
        }

        // The same collection for the right parent's siblings.
        if(tree.rightGrandparentsList.size()>0){
            for (int i = 0; i < tree.rightGrandparentsList.size(); i++)
            {
                TreeNode grandParent = tree.rightGrandparentsList.get(i);
                // Add right parent's siblings
                for (int j = 0; j < tree.rightGrandparentsList.get(i).getChildren().size(); j++) {

                    if (!tree.rightUncleList.contains(grandParent.getChildren().get(j)))
                    {
                        tree.rightUncleList.add(grandParent.getChildren().get(j));
                    }
                }
                tree.rightUncleList.remove(tree.rightParent);
            }
        }

        // The right uncles' block widths are summed into right in the same way.
        for (TreeNode treeNode : tree.rightUncleList) {
            int uncleBlockWidth = treeNode.calculateNodeBranchWidthDown();
            right += uncleBlockWidth;
        }

        tree.leftGrandparentsWidth = 0;
        tree.rightGrandparentsWidth = 0;

        // Grandparents row width. A grandparent with no parents needs 1 cell; one with parents
        // needs as many cells as its first parent has children, with 2 as the minimum. Example:
        // grandparents [G1, whose first parent has 3 children; G2, with no parents] give 3 + 1 =
        // 4.
        for (TreeNode treeNode : tree.leftGrandparentsList) {
            if(treeNode.getParents().size()>0){
                // Only getParents().get(0) is counted, so a second great-grandparent's children do
                // not change the width.
                if(treeNode.getParents().get(0).getChildren().size()>1){
                    tree.leftGrandparentsWidth += (treeNode.getParents().get(0).getChildren().size());
                }
                else
                {
                    tree.leftGrandparentsWidth += 2;
                }
            }
            else
            {
                tree.leftGrandparentsWidth += 1;
            }
        }


        // The same sum for the right grandparents.
        for (TreeNode treeNode : tree.rightGrandparentsList) {
            if(treeNode.getParents().size()>0){
                if(treeNode.getParents().get(0).getChildren().size()>1){
                    tree.rightGrandparentsWidth += (treeNode.getParents().get(0).getChildren().size());
                }
                else
                {
                    tree.rightGrandparentsWidth += 2;
                }
            }
            else
            {
                tree.rightGrandparentsWidth += 1;
            }
        }

        tree.leftSpace = 0;

        // Half of the central block plus the uncle blocks. Integer division drops the remainder,
        // so treeWidth 5 gives 2 on each side. Example: left 3 and treeWidth 5 give leftWidth 5;
        // with leftGrandparentsWidth 7, leftSpace becomes 2 and leftWidth becomes 7.
        int leftWidth = left + (tree.treeWidth/2);
        if ( tree.leftGrandparentsWidth > leftWidth )
        {
            // leftSpace records how far the left grandparents row reaches beyond the left block.
            tree.leftSpace= tree.leftGrandparentsWidth - leftWidth;
            leftWidth = tree.leftGrandparentsWidth;
        }

        // The right half uses the same formula. A wider grandparents row raises rightWidth but
        // sets no space value.
        int rightWidth = right + (tree.treeWidth/2);
        if ( tree.rightGrandparentsWidth > rightWidth )
        {
            rightWidth = tree.rightGrandparentsWidth;
        }

        tree.leftWidth = leftWidth;
        tree.rightWidth = rightWidth;
        // The final width is the sum of both halves; the central block counts only through the two
        // halves added above.
        tree.treeWidth = leftWidth+rightWidth;

        // One cell more than treeWidth. Example: leftWidth 7 and rightWidth 4 give treeWidth 11,
        // so contentSizeWidth is 12 * kCellSize.
        tree.contentSizeWidth = (tree.treeWidth + 1) * kCellSize;
        // Height is one kCellSize per generation counted by calculateNodeBranchDepth.
        tree.contentSizeHeight = tree.generations * kCellSize;

        return tree;
    }

    /**
     * Attaches one child under main, choosing the other parent from main's partners. With an
     * HMpartners entry for main, only the partner whose objectID equals it is tried; otherwise
     * only partner 0. The child is added only when its relationOption equals that partner's
     * objectID and findRelationOption on that partner returns a node with a member; in any other
     * case nothing is added. The else branch reads getPartners().get(0), so main must have a
     * partner, which callers check with size() > 0.
     */
    public void createCorrectChildren(TreeNode main, FamilyMember children,HashMap<String,String> HMpartners){
        if (HMpartners.get(main.getObjectID()) != null){
            for (int i = 0; i < main.getPartners().size(); i++) {
                // Example: an entry "a" -> "b", partners [b, c] and a child whose relationOption
                // is "c". b matches at i = 0, "c" differs from "b" so nothing is added, and break
                // ends the search, so c is never tried.
                if (main.getPartners().get(i).getObjectID().equals(HMpartners.get(main.getObjectID()))){
                    TreeNode parent = new TreeNode().findRelationOption(children.getRelationOption(),main.getPartners().get(i));
                    if(parent.getMember() != null){
                        // The lookup and this objectID equality must both succeed before the child
                        // is attached.
                        if(children.getRelationOption().equals((main.getPartners().get(i).getObjectID()))){
                            main.createChildren(children, parent);
                        }
                    }
                    // break ends the loop at the first partner with the preferred objectID,
                    // whether or not the child was attached.
                    break;
                }
            }
        } else {
            // With no entry, partner 0 is used, which the partner passes in makeTree leave as the
            // first partner in list order.
            TreeNode parent = new TreeNode().findRelationOption(children.getRelationOption(),main.getPartners().get(0));
            if(parent.getMember() != null){
                if(children.getRelationOption().equals((main.getPartners().get(0).getObjectID()))){
                    main.createChildren(children, parent);
                }
            }
        }
    }

    /**
     * Same partner selection as the three-argument version. greatGen is only handed on to
     * createChildren, and makeTree passes true for great-grandchildren and for the children of
     * niblings and cousins.
     */
    public void createCorrectChildren(TreeNode main, FamilyMember children,HashMap<String,String> HMpartners, boolean greatGen){
        if (HMpartners.get(main.getObjectID()) != null){
            for (int i = 0; i < main.getPartners().size(); i++) {
                if (main.getPartners().get(i).getObjectID().equals(HMpartners.get(main.getObjectID()))){
                    TreeNode parent = new TreeNode().findRelationOption(children.getRelationOption(),main.getPartners().get(i));
                    if(parent.getMember() != null){
                        if(children.getRelationOption().equals((main.getPartners().get(i).getObjectID()))){
                            main.createChildren(children, parent,greatGen);
                        }
                    }
                    break;
                }
            }
        } else {
            TreeNode parent = new TreeNode().findRelationOption(children.getRelationOption(),main.getPartners().get(0));
            if(parent.getMember() != null){
                if(children.getRelationOption().equals((main.getPartners().get(0).getObjectID()))){
                    main.createChildren(children, parent,greatGen);
                }
            }
        }
    }

    /**
     * For each member, finds the node in main named by its masterID and attaches the member as a
     * partner, unless a partner node already holds that same instance. Members whose masterID
     * matches no node with a member are skipped. It is called after each preferred-partner loop,
     * so the other partners are added after the preferred one.
     */
    public void addRestOfPartners(List<FamilyMember> list, ArrayList<TreeNode> main) {
        for (int i = 0; i < list.size(); i++) {
            TreeNode node = new TreeNode().findRelationOption(list.get(i).getMasterID(), main);
            boolean added = false;
            for (int j = 0; j < node.getPartners().size(); j++) {
                // Reference comparison, as in the user's second partner pass.
                if (node.getPartners().get(j).getMember() == list.get(i)){
                    added = true;
                }
            }
            if (!added && node.getMember() != null){
                node.createPartner(list.get(i));
            }
        }
    }

    /**
     * Build without a preferred-partner map. Partners keep list order, and each child, grandchild,
     * nibling or cousin is attached only when its relationOption names the first partner of its
     * parent node. Every partner of descendants and relatives is attached directly, with no
     * addRestOfPartners step, and the step order and layout match the other overload.
     */
    public FamilyTree makeTree(FamilyMember user,
                               List<FamilyMember> FMpartners,
                               List<FamilyMember> FMchildren,
                               List<FamilyMember> FMchildPartners,
                               List<FamilyMember> FMgrandchildren,
                               List<FamilyMember> FMgrandchildrenPartners,
                               List<FamilyMember> FMgreatchildren,
                               List<FamilyMember> FMparents,
                               List<FamilyMember> FMsiblings,
                               List<FamilyMember> FMsiblingsInLaw,
                               List<FamilyMember> FMniblings,
                               List<FamilyMember> FMniblingsPartners,
                               List<FamilyMember> FMgrandNiblings,
                               List<FamilyMember> FMgrandparents,
                               List<FamilyMember> FMuncles,
                               List<FamilyMember> FMunclePartners,
                               List<FamilyMember> FMcousins,
                               List<FamilyMember> FMcousinPartners,
                               List<FamilyMember> FMcousinsChilds,
                               List<FamilyMember> FMgreatparents,
                               List<FamilyMember> FMgreatUncles) {

        FamilyTree tree = new FamilyTree();
        tree.mainNode = new TreeNode().initWithMember(user);

        // Every partner is attached in list order, so index 0 is whichever comes first in
        // FMpartners.
        for (int i = 0; i < FMpartners.size(); i++) {
            tree.mainNode.createPartner(FMpartners.get(i));
        }

        // Generation 2 - Main User's Children
        for (int i = 0; i < FMchildren.size(); i++) {
            TreeNode childrenOption = new TreeNode();
            if(tree.mainNode.getPartners().size()>0){
                // The child is checked against partner 0 only, so a child whose relationOption
                // names any later partner is not attached. When the user has no partners, the else
                // branch attaches the child with an empty node.
                childrenOption = new TreeNode().findRelationOption(FMchildren.get(i).getRelationOption(),tree.mainNode.getPartners().get(0));
                if(childrenOption.getMember() != null){
                    if(FMchildren.get(i).getRelationOption().equals(tree.mainNode.getPartners().get(0).getObjectID())){
                        tree.mainNode.createChildren(FMchildren.get(i), childrenOption);
                    }
                }
            }
            else
            {
                tree.mainNode.createChildren(FMchildren.get(i), childrenOption);
            }

        }

        // Generation 2 - Main User's Children's Partners
        for (int i = 0; i < FMchildPartners.size(); i++) {
            // All partners of a child are attached, in list order.
            TreeNode child = new TreeNode().findRelationOption(FMchildPartners.get(i).getMasterID(), tree.mainNode.getChildren());
            if(child.getMember() != null){
                child.createPartner(FMchildPartners.get(i));
            }
        }

        // Generation 3 - Main User's Grandchildren
        for (int i = 0; i < FMgrandchildren.size(); i++) {
            TreeNode child = new TreeNode().findRelationOption(FMgrandchildren.get(i).getMasterID(), tree.mainNode.getChildren());
            TreeNode childPartner = new TreeNode();
            if(child.getPartners().size()>0){
                // Grandchildren follow the same first-partner rule. A child without partners gets
                // the grandchild with an empty node as the other parent.
                childPartner = new TreeNode().findRelationOption(FMgrandchildren.get(i).getRelationOption(),child.getPartners().get(0));
                if(childPartner.getMember() != null) {
                    if (FMgrandchildren.get(i).getRelationOption().equals(child.getPartners().get(0).getObjectID())){
                        child.createChildren(FMgrandchildren.get(i), childPartner);
                    }
                }
            }
            else
            {
                child.createChildren(FMgrandchildren.get(i),childPartner);
            }
        }

        // Generation 3 - Main User's Grandchildren's Partners
        for (int i = 0; i < FMgrandchildrenPartners.size(); i++) {
            TreeNode grandchild = new TreeNode().findRelationOption(FMgrandchildrenPartners.get(i).getMasterID(), tree.mainNode.getGrandChildren());
            if(grandchild.getMember() != null){
                grandchild.createPartner(FMgrandchildrenPartners.get(i));
            }
        }

        // Generation 4 - Main User's Great Grandchildren
        for (int i = 0; i < FMgreatchildren.size(); i++) {
            // Great-grandchildren follow the same rule, with true passed to createChildren.
            TreeNode grandchild = new TreeNode().findRelationOption(FMgreatchildren.get(i).getMasterID(), tree.mainNode.getGrandChildren());
            TreeNode grandchildPartner = new TreeNode();
            if(grandchild.getPartners().size()>0){
                grandchildPartner = new TreeNode().findRelationOption(FMgreatchildren.get(i).getRelationOption(), grandchild.getPartners().get(0));
                if(grandchildPartner.getMember() != null){
                    if(FMgreatchildren.get(i).getRelationOption().equals(grandchild.getPartners().get(0).getObjectID())) {
                        grandchild.createChildren(FMgreatchildren.get(i), grandchildPartner, true);
                    }
                }
            }
            else{
                grandchild.createChildren(FMgreatchildren.get(i), grandchildPartner,true);
            }

        }

        // Generation 1 - Parents
        if (FMparents.size() > 0) {
            tree.mainNode.createParent(FMparents.get(0));
            TreeNode firstParent = tree.mainNode.getParents().get(0);

            if (FMparents.size() > 1) {
                tree.mainNode.createParent(FMparents.get(1));
                TreeNode secondParent = tree.mainNode.getParents().get(1);
                secondParent.getPartners().add(firstParent);
                firstParent.getPartners().add(secondParent);
            }
        }

        // Generation 1 - Siblings
        for (int i = 0; i < FMsiblings.size(); i++) {
            TreeNode parent1 = new TreeNode().findRelationOption(FMsiblings.get(i).getMasterID(), tree.mainNode.getParents());
            TreeNode parent2 = new TreeNode().findRelationOption(FMsiblings.get(i).getRelationOption(), tree.mainNode.getParents());
            if(parent1.getMember() != null && parent2.getMember() != null){
                parent1.createChildren(FMsiblings.get(i), parent2);
            }
        }

        // Generation 1 - Siblings' Partners
        for (int i = 0; i < FMsiblingsInLaw.size(); i++) {
            TreeNode sibling = new TreeNode().findRelationOption(FMsiblingsInLaw.get(i).getMasterID(), tree.mainNode.getSiblings());
            if(sibling.getMember() != null){
                sibling.createPartner(FMsiblingsInLaw.get(i));
            }
        }

        // Generation 2 - Siblings' Children
        for (int i = 0; i < FMniblings.size(); i++) {
            // Niblings are attached only under siblings with partners, and only when they match
            // the sibling's first partner.
            TreeNode sibling = new TreeNode().findRelationOption(FMniblings.get(i).getMasterID(), tree.mainNode.getSiblings());
            TreeNode siblingPartner = new TreeNode();
            if(sibling.getPartners().size()>0){
                siblingPartner = new TreeNode().findRelationOption(FMniblings.get(i).getRelationOption(), sibling.getPartners().get(0));
                if(sibling.getMember() != null){
                    if(FMniblings.get(i).getRelationOption().equals(sibling.getPartners().get(0).getObjectID())){
                        sibling.createChildren(FMniblings.get(i), siblingPartner);
                    }
                }
            }
        }


        // Generation 2 - Siblings' Children's Partners
        for (int i = 0; i < FMniblingsPartners.size(); i++) {
            TreeNode nibling = new TreeNode().findRelationOption(FMniblingsPartners.get(i).getMasterID(), tree.mainNode.getNiblings());
            if(nibling.getMember() != null){
                nibling.createPartner(FMniblingsPartners.get(i));
            }
        }

        // Generation 3 - Siblings' Children's Children
        for (int i = 0; i < FMgrandNiblings.size(); i++) {
            TreeNode nibling = new TreeNode().findRelationOption(FMgrandNiblings.get(i).getMasterID(), tree.mainNode.getNiblings());
            TreeNode niblingPartner = new TreeNode();
            if(nibling.getPartners().size()>0){
                niblingPartner = new TreeNode().findRelationOption(FMgrandNiblings.get(i).getRelationOption(), nibling.getPartners().get(0));
                if(nibling.getMember() != null){
                    if(FMgrandNiblings.get(i).getRelationOption().equals(nibling.getPartners().get(0).getObjectID())){
                        nibling.createChildren(FMgrandNiblings.get(i), niblingPartner, true);
                    }
                }
            }
        }


        for (int i = 0; i < FMgrandparents.size(); i++) {
            TreeNode parent = new TreeNode().findRelationOption(FMgrandparents.get(i).getMasterID(), tree.mainNode.getParents());
            if(parent.getMember() != null){
                parent.createParent(FMgrandparents.get(i));
            }
        }

        // Generation 1 - Uncles
        for (int i = 0; i < FMuncles.size(); i++) {
            TreeNode grandParent = new TreeNode().findRelationOption(FMuncles.get(i).getMasterID(), tree.mainNode.getGrandParents());
            TreeNode grandParentPartner = new TreeNode().findRelationOption(FMuncles.get(i).getRelationOption(), tree.mainNode.getGrandParents());
            if(grandParent.getMember() != null && grandParentPartner.getMember() != null){
                grandParent.createChildren(FMuncles.get(i), grandParentPartner);
            }
        }

        // Generation 1 - uncle partners options
        for (int i = 0; i < FMunclePartners.size(); i++) {
            TreeNode uncle = new TreeNode().findRelationOption(FMunclePartners.get(i).getMasterID(), tree.mainNode.getUncles());
            if(uncle.getMember() != null){
                uncle.createPartner(FMunclePartners.get(i));
            }
        }

        // Generation 2 - Relative's children options
        for (int i = 0; i < FMcousins.size(); i++) {
            // Cousins are likewise attached only under uncles with partners, matched against the
            // uncle's first partner.
            TreeNode uncle = new TreeNode().findRelationOption(FMcousins.get(i).getMasterID(), tree.mainNode.getUncles());
            TreeNode unclePartner = new TreeNode();
            if(uncle.getPartners().size()>0){
                unclePartner = new TreeNode().findRelationOption(FMcousins.get(i).getRelationOption(), uncle.getPartners().get(0));
                if(uncle.getMember() != null){
                    if(FMcousins.get(i).getRelationOption().equals(uncle.getPartners().get(0).getObjectID())){
                        uncle.createChildren(FMcousins.get(i), unclePartner);
                    }
                }
            }
        }

        // Generation 2 - Relative's children's partner options
        for (int i = 0; i < FMcousinPartners.size(); i++) {
            TreeNode cousin = new TreeNode().findRelationOption(FMcousinPartners.get(i).getMasterID(), tree.mainNode.getCousins());
            if(cousin.getMember() != null){
                cousin.createPartner(FMcousinPartners.get(i));
            }
        }

        // Generation 3 - Relative's children's children options
        for (int i = 0; i < FMcousinsChilds.size(); i++) {
            // Cousins' children need a cousin with a partner and must match that cousin's first
            // partner.
            TreeNode cousin = new TreeNode().findRelationOption(FMcousinsChilds.get(i).getMasterID(), tree.mainNode.getCousins());
            TreeNode cousinPartner = new TreeNode();
            if(cousin.getPartners().size()>0){
                cousinPartner = new TreeNode().findRelationOption(FMcousinsChilds.get(i).getRelationOption(), cousin.getPartners().get(0));
                if(cousin.getMember() != null){
                    if(FMcousinsChilds.get(i).getRelationOption().equals(cousin.getPartners().get(0).getObjectID())){
                        cousin.createChildren(FMcousinsChilds.get(i), cousinPartner, true);
                    }
                }
            }
        }

        // Generation 3 - Great Parents
        for (int i = 0; i < FMgreatparents.size(); i++) {
            TreeNode grandParent = new TreeNode().findRelationOption(FMgreatparents.get(i).getMasterID(), tree.mainNode.getGrandParents());
            if(grandParent.getMember() != null){
                grandParent.createParent(FMgreatparents.get(i), true);
            }
        }


        // Generation 2 - Corner Great Grand Uncles
        for (int i = 0; i < FMgreatUncles.size(); i++) {
            TreeNode greatGrandParents = new TreeNode().findRelationOption(FMgreatUncles.get(i).getMasterID(), tree.mainNode.getGreatGrandParents());
            TreeNode greatGrandParentsPartners = new TreeNode().findRelationOption(FMgreatUncles.get(i).getRelationOption(), tree.mainNode.getGreatGrandParents());
            if(greatGrandParents.getMember() != null && greatGrandParentsPartners.getMember() != null){
                greatGrandParents.createChildren(FMgreatUncles.get(i), greatGrandParentsPartners, true);
            }
        }


        // Debugging
        logDebug(tree);

        // Go to top of tree
        tree.generations = tree.mainNode.calculateNodeBranchDepth();
        // As in the other overload, this width is replaced when a first parent exists.
        tree.treeWidth = tree.mainNode.calculateNodeBranchWidthDown();

        if(tree.mainNode.getParents().size()>0){
            tree.leftParent = tree.mainNode.getParents().get(0);
            tree.leftGrandparentsList = tree.leftParent.getParents();
        }
        if(tree.mainNode.getParents().size()>1){
            tree.rightParent = tree.mainNode.getParents().get(1);
            tree.rightGrandparentsList = tree.rightParent.getParents();
        }

        // As in the other overload, this overwrites the width with the block under the first
        // parent, when there is one.
        if(tree.leftParent.getMember() != null)
        {
            tree.treeWidth = tree.leftParent.calculateNodeBranchWidthDown();
        }

        int left = 0;
        int right = 0;

        if(tree.leftGrandparentsList.size()>0){
            for (int i = 0; i < tree.leftGrandparentsList.size(); i++)
            {
                TreeNode grandParent = tree.leftGrandparentsList.get(i);
                // Add left parent's siblings
                for (int j = 0; j < tree.leftGrandparentsList.get(i).getChildren().size(); j++) {

                    if (!tree.leftUncleList.contains(grandParent.getChildren().get(j)))
                    {
                        tree.leftUncleList.add(grandParent.getChildren().get(j));
                    }
                }
                tree.leftUncleList.remove(tree.leftParent);
            }
        }

        for (TreeNode treeNode : tree.leftUncleList) {
            int uncleBlockWidth = treeNode.calculateNodeBranchWidthDown();
            left += uncleBlockWidth;
        }

        if(tree.rightGrandparentsList.size()>0){
            for (int i = 0; i < tree.rightGrandparentsList.size(); i++)
            {
                TreeNode grandParent = tree.rightGrandparentsList.get(i);
                // Add right parent's siblings
                for (int j = 0; j < tree.rightGrandparentsList.get(i).getChildren().size(); j++) {

                    if (!tree.rightUncleList.contains(grandParent.getChildren().get(j)))
                    {
                        tree.rightUncleList.add(grandParent.getChildren().get(j));
                    }
                }
                tree.rightUncleList.remove(tree.rightParent);
            }
        }

        for (TreeNode treeNode : tree.rightUncleList) {
            int uncleBlockWidth = treeNode.calculateNodeBranchWidthDown();
            right += uncleBlockWidth;
        }

        tree.leftGrandparentsWidth = 0;
        tree.rightGrandparentsWidth = 0;

        for (TreeNode treeNode : tree.leftGrandparentsList) {
            if(treeNode.getParents().size()>0){
                if(treeNode.getParents().get(0).getChildren().size()>1){
                    tree.leftGrandparentsWidth += (treeNode.getParents().get(0).getChildren().size());
                }
                else{
                    tree.leftGrandparentsWidth += 2;
                }
            }
            else{
                tree.leftGrandparentsWidth += 1;
            }
        }


        for (TreeNode treeNode : tree.rightGrandparentsList) {
            if(treeNode.getParents().size()>0){
                if(treeNode.getParents().get(0).getChildren().size()>1){
                    tree.rightGrandparentsWidth += (treeNode.getParents().get(0).getChildren().size());
                }
                else{
                    tree.rightGrandparentsWidth += 2;
                }
            }
            else{
                tree.rightGrandparentsWidth += 1;
            }
        }
        int leftWidth = left + (tree.treeWidth/2);
        tree.leftSpace = 0;

        if ( tree.leftGrandparentsWidth > leftWidth )
        {
            tree.leftSpace= tree.leftGrandparentsWidth - leftWidth;
            leftWidth = tree.leftGrandparentsWidth;
        }

        int rightWidth = right + (tree.treeWidth/2);
        if ( tree.rightGrandparentsWidth > rightWidth )
        {
            rightWidth = tree.rightGrandparentsWidth;
        }

        tree.leftWidth = leftWidth;
        tree.rightWidth = rightWidth;
        tree.treeWidth = leftWidth+rightWidth;

        // Same formula as the other overload: the content is one cell wider than treeWidth.
        tree.contentSizeWidth = (tree.treeWidth + 1) * kCellSize;
        tree.contentSizeHeight = tree.generations * kCellSize;

        return tree;
    }

    /**
     * Builds only the user, partners, children and first two parents. No grandparents or uncles
     * are attached, so no left/right split is computed, and leftWidth, rightWidth and leftSpace
     * stay at their default 0.
     */
    public FamilyTree makeSmallTree(FamilyMember user,
                               List<FamilyMember> FMpartners,
                               List<FamilyMember> FMchildren,
                               List<FamilyMember> FMparents)
    {

        // Times the build with System.nanoTime; the elapsed nanoseconds are logged at the end.
        long startTime = System.nanoTime();
        FamilyTree tree = new FamilyTree();
        tree.mainNode = new TreeNode().initWithMember(user);

        // All partners are attached in list order; this method takes no preferred-partner map.
        for (int i = 0; i < FMpartners.size(); i++) {
            tree.mainNode.createPartner(FMpartners.get(i));
        }

        // Generation 2 - Main User's Children
        for (int i = 0; i < FMchildren.size(); i++) {
            // The child's other parent is searched across all partners, not just the first. A
            // child whose relationOption matches no partner is not added, unless the user has no
            // partners: then it is added with an empty node as the other parent.
            TreeNode childOption = new TreeNode().findRelationOption(FMchildren.get(i).getRelationOption(),tree.mainNode.getPartners());
            if(childOption.getMember() != null || tree.mainNode.getPartners().size() == 0){
                tree.mainNode.createChildren(FMchildren.get(i), childOption);
            }
        }

        // Generation 1 - Parents
        if (FMparents.size() > 0) {
            tree.mainNode.createParent(FMparents.get(0));
            TreeNode firstParent = tree.mainNode.getParents().get(0);

            if (FMparents.size() > 1) {
                tree.mainNode.createParent(FMparents.get(1));
                TreeNode secondParent = tree.mainNode.getParents().get(1);
                secondParent.getPartners().add(firstParent);
                firstParent.getPartners().add(secondParent);
            }
        }


        // Debugging
        logDebug(tree);



        tree.generations = tree.mainNode.calculateNodeBranchDepth();
        // Uses calculateNodeBranchWidth rather than the Down variant that makeTree uses, with no
        // parent or uncle adjustment afterwards.
        tree.treeWidth = tree.mainNode.calculateNodeBranchWidth();

        // Unlike makeTree, no extra cell is added: treeWidth 4 gives 4 * kCellSize.
        tree.contentSizeWidth = tree.treeWidth * kCellSize;
        tree.contentSizeHeight = tree.generations * kCellSize;

        long endTime = System.nanoTime();
        long duration = endTime - startTime;
        // Logs the elapsed nanoseconds as a decimal string.
        Log.d("MAKE TREE DURATION",""+duration);

        return tree;
    }

    /**
     * Writes each relation list of the given tree's root to Log.d under one tag per relation, then
     * the children of every great-grandparent. It only reads the tree, and it needs mainNode to be
     * set, which both builders do before calling it.
     */
    public void logDebug(FamilyTree tree)
    {
        Log.d("USER", tree.mainNode.toString());
        Log.d("CHILDREN", tree.mainNode.getChildren().toString());
        Log.d("GRAND CHILDREN", tree.mainNode.getGrandChildren().toString());
        Log.d("PARENTS", tree.mainNode.getParents().toString());
        Log.d("SIBLINGS", tree.mainNode.getSiblings().toString());
        Log.d("NIBLINGS", tree.mainNode.getNiblings().toString());
        Log.d("GRAND PARENTS", tree.mainNode.getGrandParents().toString());
        Log.d("UNCLES", tree.mainNode.getUncles().toString());
        Log.d("COUSINS", tree.mainNode.getCousins().toString());
        Log.d("GREAT GRAND PARENTS",tree.mainNode.getGreatGrandParents().toString());
        Log.d("GREAT UNCLES",tree.mainNode.getGreatUncles().toString());
        Log.d("GREAT CHILDREN", tree.mainNode.getGreatGrandChildren().toString());

        // One entry per great-grandparent, tagged with its index in getGreatGrandParents().
        for (int i = 0; i < tree.mainNode.getGreatGrandParents().size(); i++)
        {
            Log.d("GREAT PARENT " + i + " CHILDREN", tree.mainNode.getGreatGrandParents().get(i).getChildren().toString());
        }
    }

}
