/*
 * Shows a small family tree around the Person whose objectId arrives as the "oid" extra, and lets
 * the user go on to account creation or leave. onCreate computes pixel sizes, reads the id and
 * binds the views, then calls the Parse cloud function. Its callback turns the reply's partner,
 * child and parent lists and the user entry into FamilyMember objects, sorts them, builds a
 * FamilyTree and lays it out. drawNode recurses from the main node, placing node views and
 * SampleView line segments by absolute margins inside the RelativeLayout held by the two-way
 * scroll view. The counter k, the point middle and the view lists are shared by every recursive
 * call.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravovio.life3.CustomViews.NodeView;
import com.dravovio.life3.CustomViews.NodeViewUser;
import com.dravovio.life3.CustomViews.SampleView;
import com.dravovio.life3.CustomViews.TwoDScrollView;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyMember;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyTree;
import com.dravovio.life3.Tipos.TiposTreeView.TreeNode;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ConfirmaArvore extends ActionBarActivity {

	Activity							activity;
	RelativeLayout 						scroll;
	TwoDScrollView						twoD;
	String 								treeID;
	int 								height,width;
	/**
	 * Used as the view id of each node; it is incremented after every node is placed, so ids run
	 * 0, 1, 2… in drawing order.
	 */
	int									k=0;
	FamilyMember						user;
	/**
	 * Set by drawNode to the place of the node whose member id equals treeID, then read by
	 * drawPlaceholderFamilyTreeDown to scroll to it.
	 */
	Point								middle;
	NodeViewUser	 					nvu;
	/**
	 * Pixel sizes from setSizes; every offset in drawNode is a multiple or fraction of these.
	 */
	public int kNodeSize;
	public int kCellSize;
	public int kPhotoSize;

	/**
	 * Every node view in the order added; after drawing, each is brought to front so nodes sit
	 * above the line views added between them.
	 */
	ArrayList<View> ViewArrayList=new ArrayList<View>();
	/**
	 * nodeArrayList gets one entry per node view, user included, while nodeViewArrayList only gets
	 * the ordinary NodeViews.
	 */
	ArrayList<NodeView> nodeViewArrayList = new ArrayList<NodeView>();
	ArrayList<TreeNode> nodeArrayList = new ArrayList<TreeNode>();

	/**
	 * Filled from the cloud reply and sorted by sortLists before the tree is built.
	 */
	List<FamilyMember>	FMpartners		=new ArrayList<FamilyMember>();		
	List<FamilyMember>	FMchildren		=new ArrayList<FamilyMember>();		
	List<FamilyMember>	FMparents		=new ArrayList<FamilyMember>();	
	/**
	 * Replaced by the reply's "peopleObjects" and used as the lookup table by
	 * parseObjectToFamilyMember.
	 */
	ArrayList<ParseObject> parseObjects=new ArrayList<ParseObject>();

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_confirma_arvore);
		Utils.initializeImageLoader(this);
		Utils.setActionBar(this, "");
		// setSizes must follow the assignment of activity, because dpToPx reads its resources;
		// getExtras must precede getArvore, which sends treeID.
		setSizes();
		getExtras();
		setViews();
		getArvore(treeID);

	}

	public void setViews(){
		scroll = (RelativeLayout)findViewById(R.id.item);
		twoD = (TwoDScrollView) findViewById(R.id.scroll);
		// Wrap-content in both directions lets the layout grow to fit children placed by margin,
		// so the scroll view can pan across the whole tree.
		scroll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final LinearLayout conteiner = (LinearLayout) findViewById(R.id.conteiner);
		conteiner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideKeyboard(conteiner, activity);

			}
		});
	}

	public void setSizes(){
		// At density 2.0 this gives cell 140, photo 72 and node 160 px; a node wider than its cell
		// makes the margins in addNode negative (-10 px), centring the node over its cell.
		kCellSize = dpToPx(70);
		DataHolder.getInstance().setkCellSize(kCellSize);
		kPhotoSize = dpToPx(36);
		kNodeSize = dpToPx(80);
	}

	public void getExtras(){
		treeID = getIntent().getStringExtra("oid");
	}

	@Override
	public void onBackPressed(){
		finish();
	}

	/**
	 * Leaves this screen and calls clearNovo, the counterpart of the setNovo_ calls ConfirmaCodigo
	 * makes before opening it.
	 */
	public void login(View view){
		finish();
		DataHolder.getInstance().clearNovo();
	}

	public void novaConta(View view){
		Intent criar_conta = new Intent();
		criar_conta.setClass(this, NovaConta.class);
		// Passes the same Person id on; finish removes this screen from the back stack.
		criar_conta.putExtra("oid", treeID);
		startActivity(criar_conta);
		finish();
	}

	public void sortLists(){

Comparator<FamilyMember> compareAge 
 = new Comparator<FamilyMember>() {

 @Override
 public int compare(FamilyMember fm1, FamilyMember fm2) {
	 // Sorts by getIdade, largest first: with fm1 at 40 and fm2 at 12 this returns 12 - 40 = -28,
	 // so fm1 comes first.
	 return fm2.getIdade() - fm1.getIdade();
 }

};

Collections.sort(FMpartners, compareAge);
Collections.sort(FMchildren, compareAge);
Collections.sort(FMparents, compareAge);
	}

	public void LogAll(){
		Log.d("FMpartners             ", FMpartners.toString());
		Log.d("FMchildren             ", FMchildren.toString());
		Log.d("FMparents              ", FMparents.toString());
		Log.d("USER        ", user.toString());
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		// The cast truncates: 36 dp at density 1.33 gives 47.88, returned as 47.
		float px = dp * (displayMetrics.density);
		return (int) px;
	}

	@SuppressWarnings({ "unchecked", "unused" })
	public void getArvore(String uid){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		ParseCloud.callFunctionInBackground("getSmallTreeForUser", params, new FunctionCallback<HashMap<String, Object>>() {
			public void done(HashMap<String, Object> objects, ParseException e) {
				if (e == null) {
					Log.d("objects", objects.toString());

					// parseObjects must be assigned before the lookups below, which search it.
					parseObjects = (ArrayList<ParseObject>) objects.get("peopleObjects");
					HashMap<String, Object> tree = (HashMap<String, Object>) objects.get("familyTree");
					ArrayList<HashMap<String, Object>> partners = (ArrayList<HashMap<String, Object>>) tree.get("partners");
					ArrayList<HashMap<String, Object>> children = (ArrayList<HashMap<String, Object>>) tree.get("children");
					ArrayList<HashMap<String, Object>> parents = (ArrayList<HashMap<String, Object>>) tree.get("parents");

					addmemberToCorrectFamilyMemberList(partners, FMpartners);	
					addmemberToCorrectFamilyMemberList(children, FMchildren);	
					addmemberToCorrectFamilyMemberList(parents, FMparents);	

					HashMap<String, Object> usuario = (HashMap<String, Object>) tree.get("user");
					user = parseObjectToFamilyMember(usuario.get("userID").toString(),usuario.get("masterID").toString(),usuario.get("relationOption").toString(), usuario.get("relationType").toString());

					LogAll();

					sortLists();

					drawPlaceholderFamilyTreeDown();

					// Bringing each node to front in insertion order keeps the nodes in their
					// original relative order and puts all of them above the line views.
					for(int i=0; i<ViewArrayList.size();i++){
						scroll.bringChildToFront(ViewArrayList.get(i));
					}

				} else {
					// On failure only the toast is shown; the tree stays empty.
					e.printStackTrace();
					Toast.makeText(activity, getString(R.string.tree_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void addmemberToCorrectFamilyMemberList(ArrayList<HashMap<String, Object>> pre, List<FamilyMember> fm){
		FamilyMember partner;
		// Each entry must carry the four keys read below; entries whose person is not found are
		// skipped, so the list can be shorter than the reply.
		for(int i=0;i<pre.size();i++){
			HashMap<String, Object> person = pre.get(i);
			String uid = person.get("userID").toString();
			String masterID = person.get("masterID").toString();
			String relationOption = person.get("relationOption").toString();
			String relationType = person.get("relationType").toString();
			partner = parseObjectToFamilyMember(uid, masterID, relationOption, relationType);
			if(partner != null)
				fm.add(partner);
		}
	}

	/**
	 * Linear search of parseObjects for the objectId uid; null when the reply does not contain that
	 * person.
	 */
	public FamilyMember parseObjectToFamilyMember (String uid, String masterID, String relationOption, String relationType){
		int i=0;
		while(i<parseObjects.size() && (!uid.equals( (parseObjects.get(i)).getObjectId()))){   
			i++;
		}
		// An entry whose person is not among parseObjects gives null, and the caller leaves it out.
		if(i==parseObjects.size()){
			return null;
		}
		ParseObject person = parseObjects.get(i);
		return Utils.createFamilyMemberFromParseObject(person, masterID, relationOption,relationType);
	}

	public void drawPlaceholderFamilyTreeDown(){
		// drawNode draws a node with one partner at most, so only the first (oldest) partner is
		// used, as TreeViewController shows one partner without a choice.
		final FamilyTree tree = new FamilyTree().makeSmallTree(this.user, this.FMpartners.subList(0, Math.min(1, this.FMpartners.size())), this.FMchildren, this.FMparents);
		long  startTime = System.nanoTime();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		this.width = size.x;
		this.height = size.y;

		// Centres a tree narrower than the screen: width 1080 and content 700 give xOffset 380, so
		// drawing starts at x 190.
		int xOffset=0;
		if(this.width>tree.getContentSizeWidth()){
			xOffset = this.width - tree.getContentSizeWidth();
		}

		// Leaves room for the ancestor rows: cell 140 and an upward depth of 2 give 280 + 140 =
		// 420, and the start y becomes 315.
		int yOffset = (kCellSize*2+kCellSize*(tree.getMainNode().getBranchDepthUp()-1));

		Point startPosition = new Point(xOffset/2, yOffset*3/4);

		drawNode(tree.getMainNode(), "FTNodeDrawOptionAll", startPosition);
		long  endTime = System.nanoTime();
		long duration = endTime - startTime;
		Log.d("DRAW TREE DURATION", ""+duration);

		// Scrolls so the user's node sits about a third from the left and at mid-height: middle
		// (800, 600) on a 1080 x 1920 screen gives (440, -360).
		int x= middle.x-width/3;
		int y=middle.y- height/2;
		twoD.smoothScrollTo(x, y);
	}

	/**
	 * Modes: "FTNodeDrawOptionPartner" places only the node; "FTNodeDrawOptionAll" places the
	 * node, one partner, its children downward and its parents upward;
	 * "FTNodeDrawOptionJustChildren" and "FTNodeDrawOptionJustParents" recurse in one direction.
	 * startPosition is the left edge of the node's branch area.
	 */
	public void drawNode(TreeNode node, String drawNodeOptions, Point startPosition){
		Point position;
		if(drawNodeOptions.equals("FTNodeDrawOptionPartner")){

			position = new Point(startPosition.x, startPosition.y-kPhotoSize/5);	

			if(node.getMember().getObjectID().equals(treeID)){
				middle = new Point(position.x,position.y);
			}

			if(node.getMember().getObjectID().equals(treeID)){
				addUserNode(node, position,k);
			}
			else{
				addNode(node,position,k);
			}
			k++;
		}

		else{

			// Only nodes with fewer than two partners are placed; for two or more this call adds
			// nothing.
			if(node.getPartners().size()<2){

				position = startPosition;

				if(node.getPartners().size()==1){
					if(drawNodeOptions.equals("FTNodeDrawOptionJustParents")){

					}
					else{
						// The partner sits half the downward branch width to the right: width 3
						// and cell 140 put it at start + 210 and the node itself one cell left, at
						// start + 70.
						Point partnerPosition = new Point(startPosition.x+node.getBranchWidthDown()*kCellSize/2, startPosition.y);
						drawNode(node.getPartners().get(0), "FTNodeDrawOptionPartner", partnerPosition);

						Point aux = new Point(partnerPosition.x-kCellSize, startPosition.y);
						// The couple line runs from half a cell right of the partner's x to half a
						// cell left of it, at y + (140 - 160 + 72)/2 = y + 26.
						drawLineStartingAt(new Point((int) (aux.x+1.5*kCellSize), aux.y+(kCellSize-kNodeSize+kPhotoSize)/2), new Point((int) (aux.x+0.5*kCellSize), aux.y+(kCellSize-kNodeSize+kPhotoSize)/2), "FTDrawLineOptionHorizontal");

						// position becomes the very Point object partnerPosition, and the in-place
						// change moves nothing already drawn, because the partner call and the
						// couple line have used its coordinates already.
						position = partnerPosition;
						position.x -= kCellSize;
					}			
				}

				// When drawing ancestors no partner is placed and the node is centred on its
				// upward branch: width 3 puts it at start + 140.
				if(drawNodeOptions.equals("FTNodeDrawOptionJustParents")){
					position = new Point(startPosition.x+(node.getBranchWidthUp()-1)*kCellSize/2, startPosition.y);
				}

				// the node itself is drawn slightly higher; the lines below keep using the unshifted position
				Point nodePosition = new Point(position.x, position.y-kPhotoSize/5);	
				if(node.getMember().getObjectID().equals(treeID)){
					middle = new Point(nodePosition.x,nodePosition.y);
				}
				if(node.getMember().getObjectID().equals(treeID)){
					addUserNode(node, nodePosition,k);
				}
				else{
					addNode(node,nodePosition,k);
				}
				k++;

				if(drawNodeOptions.equals("FTNodeDrawOptionJustChildren") || drawNodeOptions.equals("FTNodeDrawOptionAll")){

					// One cell right and one cell down from the node: below the middle of the
					// couple line.
					Point parentsLineMiddlePoint = new Point(position.x+kCellSize, position.y+kCellSize);
					// The children row starts 1.25 cells below this row.
					Point childrenStartPosition = new Point(startPosition.x,startPosition.y+kCellSize*5/4);
					// Centres a narrower downward branch under a wider upward one: up 4 and down 2
					// shift the children by 140 px.
					if(drawNodeOptions.equals("FTNodeDrawOptionAll") && node.getBranchWidthDown()<node.getBranchWidthUp()){
						childrenStartPosition.x = startPosition.x + (node.getBranchWidthUp()-node.getBranchWidthDown())*kCellSize/2;
					}		

					// With children but no partner, a short line from the node's photo takes the
					// place of the couple line, and the drop line hangs from its end.
					if(node.getChildren().size()>=1){
						if(node.getPartners().size()==0){
							drawLineStartingAt(new Point(position.x+kCellSize/2, position.y+(kCellSize-kNodeSize+kPhotoSize)/2), new Point(position.x+kCellSize, position.y+(kCellSize-kNodeSize+kPhotoSize)/2), "FTDrawLineOptionHorizontal");
						}
						// The drop runs from parentsLineMiddlePoint (y + 140) up to y + 140 + (72
						// - 160 - 140)/2 = y + 26, the height of the couple line.
						drawLineStartingAt(parentsLineMiddlePoint, new Point(parentsLineMiddlePoint.x,parentsLineMiddlePoint.y+(kPhotoSize-kNodeSize-kCellSize)/2), "FTDrawLineOptionVertical");
					}

					if(node.getChildren().size()==1){
						if(node.getChildren().get(0).getPartners().size()==0){
							// Only a single child with no partner is moved half a cell right.
							childrenStartPosition = new Point(childrenStartPosition.x+kCellSize/2, childrenStartPosition.y);
						}
					}

					for(TreeNode child : node.getChildren()){
						drawNode(child, "FTNodeDrawOptionJustChildren", childrenStartPosition);
						Point childPosition;
						// The child's connection point is the top middle of its branch, moved half
						// a cell left when it has a partner so it lands at the couple midpoint.
						childPosition = new Point(childrenStartPosition.x+child.getBranchWidthDown()*kCellSize/2, childrenStartPosition.y+kCellSize/2);

						if(child.getPartners().size()>=1){
							childPosition.x -= kCellSize/2;
						}

						// The horizontal piece is skipped when the child is directly under the
						// drop.
						if(childPosition.x!=parentsLineMiddlePoint.x){
							drawLineStartingAt(parentsLineMiddlePoint, new Point(childPosition.x,parentsLineMiddlePoint.y), "FTDrawLineOptionHorizontal");
						}		
						drawLineStartingAt(childPosition, new Point(childPosition.x,parentsLineMiddlePoint.y), "FTDrawLineOptionVertical");	

						// The next child starts after this child's whole downward width.
						childrenStartPosition.x = childrenStartPosition.x+child.getBranchWidthDown()*kCellSize;			
					}
				}

				if(drawNodeOptions.equals("FTNodeDrawOptionJustParents") || drawNodeOptions.equals("FTNodeDrawOptionAll")){
					// Parents sit 1.5 cells above; kCellSize/2*3 uses integer division, so cell
					// 105 gives 52 * 3 = 156.
					Point parentsStartPosition = new Point(startPosition.x,startPosition.y-kCellSize/2*3);
					if(drawNodeOptions.equals("FTNodeDrawOptionAll") && node.getBranchWidthDown()>node.getBranchWidthUp()){
						parentsStartPosition.x = startPosition.x + (node.getBranchWidthDown()-node.getBranchWidthUp())*kCellSize/2;
					}

					// With more than two parents, no parents or their lines are drawn.
					if(node.getParents().size()>2){
						return;
					}
					else{
						if(node.getParents().size()==2){
							TreeNode parent = node.getParents().get(0);
							// The y offset (72 + 140 - 160)/2 = 26 puts the line at photo height
							// in the parents' row.
							Point leftParentsLineMiddlePoint = new Point(parentsStartPosition.x + parent.getBranchWidthUp()*kCellSize/2, parentsStartPosition.y+(kPhotoSize+kCellSize-kNodeSize)/2);
							parent = node.getParents().get(1);

							// The right parent's centre is offset by the whole upward width of the
							// left parent, matching the advance in the loop at the end.
							Point rightParentsLineMiddlePoint = new Point(parentsStartPosition.x+parent.getBranchWidthUp()*kCellSize/2+node.getParents().get(0).getBranchWidthUp()*kCellSize, parentsStartPosition.y+(kPhotoSize+kCellSize-kNodeSize)/2);
							drawLineStartingAt(leftParentsLineMiddlePoint, rightParentsLineMiddlePoint, "FTDrawLineOptionHorizontal");

							Point parentsMiddlePoint = new Point((leftParentsLineMiddlePoint.x+rightParentsLineMiddlePoint.x)/2, leftParentsLineMiddlePoint.y);
							Point childPosition = new Point(position.x+kCellSize/2,position.y+kCellSize/2);
							// Straight drop when aligned; otherwise an elbow through the height
							// half a cell above the node.
							if(parentsMiddlePoint.x==childPosition.x){
								drawLineStartingAt(childPosition, parentsMiddlePoint, "FTDrawLineOptionVertical");
							}
							else{
								drawLineStartingAt(new Point(parentsMiddlePoint.x,position.y-kCellSize/2), parentsMiddlePoint, "FTDrawLineOptionVertical");
								drawLineStartingAt(childPosition, new Point(childPosition.x,position.y-kCellSize/2), "FTDrawLineOptionVertical");
								drawLineStartingAt(new Point(childPosition.x,position.y-kCellSize/2), new Point(parentsMiddlePoint.x,position.y-kCellSize/2), "FTDrawLineOptionHorizontal");
							}

						}
						if(node.getParents().size()==1){
							TreeNode parent = node.getParents().get(0);
							Point leftParentsLineMiddlePoint = new Point(parentsStartPosition.x + parent.getBranchWidthUp()*kCellSize/2, parentsStartPosition.y+(kPhotoSize+kCellSize-kNodeSize)/2);
							// With one parent, the line runs from that parent's centre across to
							// above the node.
							Point rightParentsLineMiddlePoint = new Point(position.x+kCellSize/2, leftParentsLineMiddlePoint.y);
							Point childPosition = new Point(position.x+kCellSize/2,position.y+kCellSize/2);

							drawLineStartingAt(leftParentsLineMiddlePoint, rightParentsLineMiddlePoint, "FTDrawLineOptionHorizontal");
							Point parentsMiddlePoint = new Point(rightParentsLineMiddlePoint.x, leftParentsLineMiddlePoint.y);

							if(parentsMiddlePoint.x==childPosition.x){
								drawLineStartingAt(childPosition, parentsMiddlePoint, "FTDrawLineOptionVertical");
							}
							else{
								drawLineStartingAt(new Point(parentsMiddlePoint.x,position.y-kCellSize/2), parentsMiddlePoint, "FTDrawLineOptionVertical");
								drawLineStartingAt(childPosition, new Point(childPosition.x,position.y-kCellSize/2), "FTDrawLineOptionVertical");
								drawLineStartingAt(new Point(childPosition.x,position.y-kCellSize/2), new Point(parentsMiddlePoint.x,position.y-kCellSize/2), "FTDrawLineOptionHorizontal");
							}
						}

						if(node.getParents().size()>0){
							// Parents are placed left to right, each advancing by its upward
							// width, the same widths used for the lines above so they meet.
							for(TreeNode t : node.getParents()){
								drawNode(t, "FTNodeDrawOptionJustParents", parentsStartPosition);
								parentsStartPosition.x = parentsStartPosition.x+kCellSize*t.getBranchWidthUp();
							}
						}
					}
				}

			}
		}
	}

	public void addNode(TreeNode node, Point position, int k){
		NodeView nv = new NodeView(this);
		nv.setId(k);

		nodeArrayList.add(node);

		nv.initNodeWithImageUrl(node.getMember().getPhotoUrl(), node.getMember().getShortName(), node.getMember().getGender());
		// Negative when the node is wider than the cell, which pulls the view up and left to
		// centre it on the cell.
		int leftMargin = (kCellSize - kNodeSize)/2;
		int topMargin = (kCellSize - kNodeSize)/2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(kNodeSize, kNodeSize);
		lp.setMargins(position.x+leftMargin,position.y+topMargin, 0, 0);
		scroll.addView(nv, lp);

		nodeViewArrayList.add(nv);
		ViewArrayList.add(nv);
	}

	public void addUserNode(TreeNode node, Point position, int k){
		nvu = new NodeViewUser(this);
		nvu.setId(k);
		nodeArrayList.add(node);
		// The user's TreeNode is stored in DataHolder as the node to edit.
		DataHolder.getInstance().setEdit_node(node);
		// Adding 15 to both sizes leaves the margins as in addNode, so the larger view keeps the
		// same top-left corner and grows 15 px right and down.
		int aux_kCellSize = kCellSize + 15;
		int aux_kNodeSize  = kNodeSize + 15;
		nvu.initNodeWithImageUrl(node.getMember().getPhotoUrl(), node.getMember().getShortName(), node.getMember().getGender());
		int leftMargin = (aux_kCellSize - aux_kNodeSize)/2;
		int topMargin = (aux_kCellSize - aux_kNodeSize)/2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(aux_kNodeSize, aux_kNodeSize);
		lp.setMargins(position.x+leftMargin,position.y+topMargin, 0, 0);
		scroll.addView(nvu, lp);
		ViewArrayList.add(nvu);
	}

	public void drawLineStartingAt(Point startingPoint, Point endingPoint, String drawOption){
		int x = startingPoint.x;
		int y = startingPoint.y;	
		int xf = endingPoint.x;
		int yf = endingPoint.y;	
		// Moves the start 1 dp down and the end 1 dp up: a segment drawn top to bottom loses 1 dp
		// at each end, while one drawn bottom to top gains 1 dp at each end.
		if(drawOption.equals("FTDrawLineOptionVertical")){
			y=y+dpToPx(1);
			yf=yf-dpToPx(1);
		}

		// Each segment is its own view, added with default layout params.
		SampleView sample = new SampleView(this, x, y, xf, yf);

		scroll.addView(sample);

	}

}
