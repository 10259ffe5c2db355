/*
 * Shows one person's family tree as a scrollable layout of photo nodes joined by line views, and
 * lets the user open profiles, re-root the tree on another person by long-pressing them, or choose
 * among several partners. Data comes from the Parse cloud function getTreeForUser and is split
 * into one FamilyMember list per relation, then sorted. It is then saved with
 * Utils.saveFamilyHashMap for the logged-in person's own tree, or into DataHolder for anyone else,
 * and the activity restarts itself with loaded set. The restarted instance reads those lists back
 * and builds a FamilyTree. It places every node on a grid of kCellSize cells: grandparent blocks
 * first, then left uncles, the parents' block and right uncles, each recursing through drawNode.
 * The fields nextViewId, middle, drewLeftGrandparent and the two grandparent positions carry state
 * between these drawing calls, and loading blocks taps while a fetch is running.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravovio.life3.CustomViews.ActionSheet;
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
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pl.polidea.view.ZoomView;

/**
 * Also acts as the ActionSheet listener, so the partner-choice sheet opened by
 * moreThanOnePartnerOnClick reports its button and dismiss events back here.
 */
public class TreeViewController extends ActionBarActivity implements ActionSheet.ActionSheetListener {

    /**
     * nextViewId is the next view ID handed out by addCorrectNode.
     */
    int nextViewId = 0, numberParents;
    /**
     * Grid unit, photo size and node view size in pixels, set once in onCreate before any drawing.
     * Every position in the drawing methods is a multiple or fraction of kCellSize. The worked
     * numbers in these comments assume kCellSize and kNodeSize are 240 and kPhotoSize is 108.
     */
    public int kCellSize, kPhotoSize, kNodeSize;
    /**
     * Holds the most recent NodeViewUser built by addUserNode; it is replaced each time that
     * method runs.
     */
    NodeViewUser nvu;
    Activity activity;
    ZoomView zoomView;
    /**
     * The RelativeLayout that every node, indicator and line view is added to, using pixel margins
     * as absolute coordinates.
     */
    RelativeLayout scroll;
    int width, height;
    /**
     * Profile fields of the last tapped node. nodeOnClick and moreThanOnePartnerOnClick fill them,
     * and onOtherButtonClick reads them later to build the profile or partner intent after the
     * action sheet closes.
     */
    String userID, firstName, nomeCompleto, photoUrl, idade, local, residencia, genero, email, uid, partnerPersonID;
    /**
     * Both fields are read when the activity object is constructed, so a current Parse user must
     * already exist. ID stays the logged-in person; getExtras or nodeOnLongClick may replace
     * treeID.
     */
    String ID = ParseUser.getCurrentUser().getString("PersonID");
    String treeID = ParseUser.getCurrentUser().getString("PersonID");
    /**
     * Node views and indicator icons, but not line views, so the extras loaders can bring every
     * entry in front of the lines once drawing ends.
     */
    ArrayList<View> ViewArrayList = new ArrayList<>();
    /**
     * Filled only by addNode, so the logged-in person's NodeViewUser is never in it.
     */
    ArrayList<NodeView> nodeViewArrayList = new ArrayList<>();
    ArrayList<TreeNode> nodeArrayList = new ArrayList<>();
    /**
     * Reset by drawNewTree, then set true by the first drawGrandparentBlockForParent call. It
     * decides whether a grandparent position is stored as left or right.
     */
    boolean drewLeftGrandparent;
    Point leftGrandparentPosition,rightGrandparentPosition;
    /**
     * Top-left of the node whose object ID equals treeID. drawPlaceholderFamilyTreeDown scrolls
     * toward it when no saved scroll position was passed.
     */
    Point middle = new Point();
    /**
     * One list per relation to the tree's focal person, filled either from the fetch result or
     * from a cached map. FMfull collects every member plus the user; FMfullCache is only filled
     * from the persisted cache.
     */
    List<FamilyMember> FMpartners = new ArrayList<>(), FMchildren = new ArrayList<>(), FMchildPartners = new ArrayList<>(), FMgrandchildren =
            new ArrayList<>(), FMgrandchildrenPartners = new ArrayList<>(), FMgreatchildren = new ArrayList<>(), FMparents = new ArrayList<>(),
            FMsiblings = new ArrayList<>(), FMsiblingsInLaw = new ArrayList<>(), FMniblings = new ArrayList<>(), FMniblingsPartners = new ArrayList<>(),
            FMgrandNiblings = new ArrayList<>(), FMgrandparents = new ArrayList<>(), FMuncles = new ArrayList<>(), FMunclePartners = new ArrayList<>(),
            FMcousins = new ArrayList<>(), FMcousinPartners = new ArrayList<>(), FMcousinsChilds = new ArrayList<>(), FMgreatparents = new ArrayList<>(),
            FMgreatUncles = new ArrayList<>(), FMfull = new ArrayList<>(),FMfullCache = new ArrayList<>();
    FamilyMember user;
    TwoDScrollView twoD;
    List<TreeNode> TNfull = new ArrayList<>();
    /**
     * People fetched by getArvore; parseObjectToFamilyMember searches them by object ID to build
     * each FamilyMember.
     */
    ArrayList<ParseObject> parseObjects = new ArrayList<>();
    ActionSheet as;
    ProgressBar loader;
    /**
     * Map from Utils.getHashMap, read at each draw; when non-empty it is passed to makeTree as an
     * extra argument.
     */
    HashMap<String, String> HMpartners;
    /**
     * sheetShowing makes the back button and back key close the action sheet first. loaded tells
     * onCreate that the lists are already stored and must not be fetched again.
     */
    boolean sheetShowing = false,loaded = false,loading = false;
    /**
     * Scroll offset handed over through the restart intent; -1 (the default in getExtras) means
     * centre on middle instead.
     */
    int scrollX,scrollY;
    /**
     * Read from the intent and passed through unchanged by setFamilyHM; nothing else in this file
     * reads it.
     */
    boolean fromEdit;

    /**
     * Sets up the screen and then picks one of three data paths. If this is the logged-in person's
     * own tree and the HMfamilyUser preferences hold anything, it draws the cached tree at once
     * (and fetches again unless loaded). If nothing has been loaded yet, it fetches. Otherwise it
     * draws from the lists DataHolder holds. getExtras must run first, because every later check
     * reads treeID, loaded and the scroll fields it sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_tree);
        getExtras();
        Utils.initializeImageLoader(this);
        Utils.setActionBar(this, "");
        // The back button only makes sense on someone else's tree, so it is hidden when treeID is
        // the logged-in person's own PersonID.
        ImageButton b = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.back);
        if (treeID.equals(ParseUser.getCurrentUser().getString("PersonID"))) {
            b.setVisibility(View.GONE);
        }
        // Tapping back first closes an open action sheet. Otherwise, on another person's tree, it
        // restarts this activity on the user's own PersonID and finishes the current one. On the
        // user's own tree it does nothing.
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if(sheetShowing){
                    as.dismiss();
                    sheetShowing = false;
                }else{
                    if (!treeID.equals(ParseUser.getCurrentUser().getString("PersonID"))) {
                        Intent i = new Intent(TreeViewController.this, TreeViewController.class);
                        i.putExtra("treeID", ParseUser.getCurrentUser().getString("PersonID"));
                        startActivity(i);
                        finish();
                    }
                }
            }
        });
        ImageView logo = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.logo);
        // Compares against the tree ID held by DataHolder, which getExtras sets, rather than the
        // treeID field, which a long press changes before its fetch finishes. On the own tree it
        // opens Logout; otherwise it returns to the own tree.
        logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(DataHolder.getInstance().getTreeID().equals(ParseUser.getCurrentUser().getString("PersonID"))) {
                    Intent i = new Intent(TreeViewController.this, Logout.class);
                    startActivity(i);
                }else {
                    finish();
                    Intent i = new Intent(TreeViewController.this, TreeViewController.class);
                    i.putExtra("treeID", ParseUser.getCurrentUser().getString("PersonID"));
                    startActivity(i);
                }
            }
        });
        loader = (ProgressBar)findViewById(R.id.loader);
        // Tints the spinner white; it stays hidden until getArvore starts a fetch.
        loader.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        loader.setVisibility(View.GONE);
        // kCellSize is also handed to DataHolder so that other code can read the same grid unit.
        kCellSize = Utils.dpToPx(activity, 80);
        DataHolder.getInstance().setkCellSize(kCellSize);
        kPhotoSize = Utils.dpToPx(activity, 36);
        kNodeSize = Utils.dpToPx(activity, 80);
        scroll = (RelativeLayout) findViewById(R.id.item);
        twoD = (TwoDScrollView) findViewById(R.id.scroll);
        // WRAP_CONTENT lets the layout grow to fit the absolute margins of the nodes, so the
        // scroll view can reach the whole tree.
        scroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        SharedPreferences prefs = getSharedPreferences("HMfamilyUser", MODE_PRIVATE);
        Log.d("PREFSSSS = ", prefs.getAll().toString());
        Log.d("PREFS SIZE = ",Utils.getHashMap(this).size()+"");
        if(treeID.equals(ParseUser.getCurrentUser().getString("PersonID")) && !(prefs.getAll().isEmpty())){
            getUserArvoreExtras();
        }else if(!loaded){
            getArvore(treeID);
        }else{
            getArvoreExtras();
        }
    }

    /**
     * Without a treeID extra, treeID keeps the logged-in person's PersonID from the field
     * initializer. The value is copied into DataHolder so that a failed fetch can restore it and
     * the logo handler can compare against it.
     */
    public void getExtras(){
        if(getIntent().getStringExtra("treeID")!=null){
            treeID = getIntent().getStringExtra("treeID");
        }
        DataHolder.getInstance().setTreeID(treeID);
        loaded = getIntent().getBooleanExtra("loaded", false);
        scrollX = getIntent().getIntExtra("scrollX",-1);
        scrollY = getIntent().getIntExtra("scrollY", -1);
        fromEdit = getIntent().getBooleanExtra("fromEdit",false);
    }

    /**
     * Takes the relation lists from the persisted map; a list that is missing keeps its current
     * (empty) field value. Drawing happens immediately from this cache. Node and indicator views
     * are then raised above the line views. Only afterwards, and only when loaded is false, does a
     * fresh fetch start. Its success restarts the activity with loaded set, so the second instance
     * draws from the cache and stops there.
     */
    public void getUserArvoreExtras(){
        HashMap<String,List<FamilyMember>> HM = Utils.getFamilyHashMap(this);
        if (HM.get("FMpartners") != null)FMpartners = HM.get("FMpartners");
        if (HM.get("FMchildren") != null)FMchildren = HM.get("FMchildren");
        if (HM.get("FMchildPartners") != null)FMchildPartners = HM.get("FMchildPartners");
        if (HM.get("FMgrandchildren") != null)FMgrandchildren = HM.get("FMgrandchildren");
        if (HM.get("FMgrandchildrenPartners") != null)FMgrandchildrenPartners = HM.get("FMgrandchildrenPartners");
        if (HM.get("FMgreatchildren") != null)FMgreatchildren = HM.get("FMgreatchildren");
        if (HM.get("FMparents") != null)FMparents = HM.get("FMparents");
        if (HM.get("FMsiblings") != null)FMsiblings = HM.get("FMsiblings");
        if (HM.get("FMsiblingsInLaw") != null)  FMsiblingsInLaw = HM.get("FMsiblingsInLaw");
        if (HM.get("FMniblings") != null)FMniblings = HM.get("FMniblings");
        if (HM.get("FMniblingsPartners") != null)FMniblingsPartners = HM.get("FMniblingsPartners");
        if (HM.get("FMgrandNiblings") != null)FMgrandNiblings = HM.get("FMgrandNiblings");
        if (HM.get("FMgrandparents") != null)FMgrandparents = HM.get("FMgrandparents");
        if (HM.get("FMuncles") != null)FMuncles = HM.get("FMuncles");
        if (HM.get("FMunclePartners") != null)FMunclePartners = HM.get("FMunclePartners");
        if (HM.get("FMcousins") != null)FMcousins = HM.get("FMcousins");
        if (HM.get("FMcousinPartners") != null)FMcousinPartners = HM.get("FMcousinPartners");
        if (HM.get("FMcousinsChilds") != null)FMcousinsChilds = HM.get("FMcousinsChilds");
        if (HM.get("FMgreatparents") != null)FMgreatparents = HM.get("FMgreatparents");
        if (HM.get("FMgreatUncles") != null)FMgreatUncles = HM.get("FMgreatUncles");
        if (HM.get("FMfull") != null){
            FMfull = HM.get("FMfull");
            // FMfullCache keeps a separate copy of the cached full family; getArvore's success
            // path logs its size next to the fresh FMfull.
            FMfullCache.addAll(HM.get("FMfull"));
        }
        // Stored as a one-element list under FMuser by setUserFamilyHM.
        if(HM.get("FMuser") != null)user = HM.get("FMuser").get(0);
        drawPlaceholderFamilyTreeDown();
        for(int i = 0;i < ViewArrayList.size(); i ++){
            scroll.bringChildToFront(ViewArrayList.get(i));
        }
        if(!loaded)getArvore(treeID);
    }

    /**
     * Same list loading as getUserArvoreExtras, but from the map setFamilyHM put into DataHolder,
     * and without starting another fetch. onCreate takes this path for trees of other people once
     * loaded is true.
     */
    public void getArvoreExtras(){
        HashMap<String,List<FamilyMember>> HM = DataHolder.getInstance().getHMtree();
        if (HM.get("FMpartners") != null)FMpartners = HM.get("FMpartners");
        if (HM.get("FMchildren") != null)FMchildren = HM.get("FMchildren");
        if (HM.get("FMchildPartners") != null)FMchildPartners = HM.get("FMchildPartners");
        if (HM.get("FMgrandchildren") != null)FMgrandchildren = HM.get("FMgrandchildren");
        if (HM.get("FMgrandchildrenPartners") != null)FMgrandchildrenPartners = HM.get("FMgrandchildrenPartners");
        if (HM.get("FMgreatchildren") != null)FMgreatchildren = HM.get("FMgreatchildren");
        if (HM.get("FMparents") != null)FMparents = HM.get("FMparents");
        if (HM.get("FMsiblings") != null)FMsiblings = HM.get("FMsiblings");
        if (HM.get("FMsiblingsInLaw") != null)  FMsiblingsInLaw = HM.get("FMsiblingsInLaw");
        if (HM.get("FMniblings") != null)FMniblings = HM.get("FMniblings");
        if (HM.get("FMniblingsPartners") != null)FMniblingsPartners = HM.get("FMniblingsPartners");
        if (HM.get("FMgrandNiblings") != null)FMgrandNiblings = HM.get("FMgrandNiblings");
        if (HM.get("FMgrandparents") != null)FMgrandparents = HM.get("FMgrandparents");
        if (HM.get("FMuncles") != null)FMuncles = HM.get("FMuncles");
        if (HM.get("FMunclePartners") != null)FMunclePartners = HM.get("FMunclePartners");
        if (HM.get("FMcousins") != null)FMcousins = HM.get("FMcousins");
        if (HM.get("FMcousinPartners") != null)FMcousinPartners = HM.get("FMcousinPartners");
        if (HM.get("FMcousinsChilds") != null)FMcousinsChilds = HM.get("FMcousinsChilds");
        if (HM.get("FMgreatparents") != null)FMgreatparents = HM.get("FMgreatparents");
        if (HM.get("FMgreatUncles") != null)FMgreatUncles = HM.get("FMgreatUncles");
        if (HM.get("FMfull") != null){
            FMfull = HM.get("FMfull");
        }
        if(HM.get("FMuser") != null)user = HM.get("FMuser").get(0);
        // Drawing adds line views after or between nodes, so the loop below raises every node and
        // indicator view in insertion order to keep them above the lines.
        drawPlaceholderFamilyTreeDown();
        for(int i = 0;i < ViewArrayList.size(); i ++){
            scroll.bringChildToFront(ViewArrayList.get(i));
        }
    }

    /**
     * Mirrors the back button handler. Because super.onBackPressed is never called, the back key
     * never closes the activity while it shows the user's own tree.
     */
    @Override
    public void onBackPressed(){
        if(sheetShowing){
            as.dismiss();
            sheetShowing = false;
        }else{
            if (!treeID.equals(ParseUser.getCurrentUser().getString("PersonID"))) {
                Intent i = new Intent(TreeViewController.this, TreeViewController.class);
                i.putExtra("treeID", ParseUser.getCurrentUser().getString("PersonID"));
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * Debug dump of every relation list, the user and FMfull.
     */
    public void LogAll() {
        Log.d("FMpartners             ", FMpartners.toString());
        Log.d("FMchildren             ", FMchildren.toString());
        Log.d("FMchildPartners        ", FMchildPartners.toString());
        Log.d("FMgrandchildren        ", FMgrandchildren.toString());
        Log.d("FMgrandchildrenPartners", FMgrandchildrenPartners.toString());
        Log.d("FMgreatchildren        ", FMgreatchildren.toString());
        Log.d("FMparents              ", FMparents.toString());
        Log.d("FMsiblings             ", FMsiblings.toString());
        Log.d("FMsiblingsInLaw        ", FMsiblingsInLaw.toString());
        Log.d("FMniblings             ", FMniblings.toString());
        Log.d("FMniblingsPartners     ", FMniblingsPartners.toString());
        Log.d("FMgrandNiblings        ", FMgrandNiblings.toString());
        Log.d("FMgrandparents         ", FMgrandparents.toString());
        Log.d("FMuncles               ", FMuncles.toString());
        Log.d("FMunclePartners        ", FMunclePartners.toString());
        Log.d("FMcousins              ", FMcousins.toString());
        Log.d("FMcousinPartners       ", FMcousinPartners.toString());
        Log.d("FMcousinsChilds        ", FMcousinsChilds.toString());
        Log.d("FMgreatparents         ", FMgreatparents.toString());
        Log.d("FMgreatUncles          ", FMgreatUncles.toString());
        Log.d("USER        ", user.toString());
        Log.d("FMfull       ", FMfull.toString());
    }

    /**
     * Sorts each relation list in place; FMfull keeps fetch order.
     */
    public void sortLists() {
        Comparator<FamilyMember> ageComparator = new Comparator<FamilyMember>() {
            //Orders family members by age, oldest first.
            public int compare(FamilyMember fm1, FamilyMember fm2) {
                // Worked: for ages 40 (fm1) and 70 (fm2) this returns 30, a positive value, so the
                // 70-year-old sorts first.
                return fm2.getIdade() - fm1.getIdade();
            }
        };
        Collections.sort(FMpartners, ageComparator);
        Collections.sort(FMchildren, ageComparator);
        Collections.sort(FMchildPartners, ageComparator);
        Collections.sort(FMgrandchildren, ageComparator);
        Collections.sort(FMgrandchildrenPartners, ageComparator);
        Collections.sort(FMgreatchildren, ageComparator);
        Collections.sort(FMparents, ageComparator);
        Collections.sort(FMsiblings, ageComparator);
        Collections.sort(FMsiblingsInLaw, ageComparator);
        Collections.sort(FMniblings, ageComparator);
        Collections.sort(FMniblingsPartners, ageComparator);
        Collections.sort(FMgrandNiblings, ageComparator);
        Collections.sort(FMgrandparents, ageComparator);
        Collections.sort(FMuncles, ageComparator);
        Collections.sort(FMunclePartners, ageComparator);
        Collections.sort(FMcousins, ageComparator);
        Collections.sort(FMcousinPartners, ageComparator);
        Collections.sort(FMcousinsChilds, ageComparator);
        Collections.sort(FMgreatparents, ageComparator);
        Collections.sort(FMgreatUncles, ageComparator);
    }

    /**
     * Saves the own-tree lists through Utils.saveFamilyHashMap and restarts this activity with
     * loaded true and the current scroll offset. onCreate then finds non-empty preferences and
     * redraws from the cache at the same scroll position, without fetching again.
     */
    public void setUserFamilyHM(){
        // The user goes in as a one-element list so that it fits the map's List value type; the
        // loaders read index 0.
        List<FamilyMember> FMuser= new ArrayList<>();
        FMuser.add(user);
        HashMap<String, List<FamilyMember>> HM = new HashMap<>();
        HM.put("FMpartners", FMpartners);
        HM.put("FMchildren", FMchildren);
        HM.put("FMchildPartners", FMchildPartners);
        HM.put("FMgrandchildren", FMgrandchildren);
        HM.put("FMgrandchildrenPartners", FMgrandchildrenPartners);
        HM.put("FMgreatchildren", FMgreatchildren);
        HM.put("FMparents", FMparents);
        HM.put("FMsiblings", FMsiblings);
        HM.put("FMsiblingsInLaw", FMsiblingsInLaw);
        HM.put("FMniblings", FMniblings);
        HM.put("FMniblingsPartners", FMniblingsPartners);
        HM.put("FMgrandNiblings", FMgrandNiblings);
        HM.put("FMgrandparents", FMgrandparents);
        HM.put("FMuncles", FMuncles);
        HM.put("FMunclePartners", FMunclePartners);
        HM.put("FMcousins", FMcousins);
        HM.put("FMcousinPartners", FMcousinPartners);
        HM.put("FMcousinsChilds", FMcousinsChilds);
        HM.put("FMgreatparents", FMgreatparents);
        HM.put("FMgreatUncles", FMgreatUncles);
        HM.put("FMfull", FMfull);
        HM.put("FMuser", FMuser);
        Utils.saveFamilyHashMap(this, HM);
        // overridePendingTransition(0,0) makes the restart look like an in-place redraw instead of
        // a new screen.
        Intent i = new Intent(this,TreeViewController.class);
        i.putExtra("treeID",treeID);
        i.putExtra("loaded",true);
        i.putExtra("scrollX",twoD.getScrollX());
        i.putExtra("scrollY",twoD.getScrollY());
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Variant for trees of other people: the map goes into memory through DataHolder instead of
     * being persisted, and the restart carries fromEdit rather than a scroll offset. The new
     * instance, with loaded set, takes the getArvoreExtras branch.
     */
    public void setFamilyHM(){
        List<FamilyMember> FMuser= new ArrayList<>();
        FMuser.add(user);
        HashMap<String, List<FamilyMember>> HM = new HashMap<>();
        HM.put("FMpartners", FMpartners);
        HM.put("FMchildren", FMchildren);
        HM.put("FMchildPartners", FMchildPartners);
        HM.put("FMgrandchildren", FMgrandchildren);
        HM.put("FMgrandchildrenPartners", FMgrandchildrenPartners);
        HM.put("FMgreatchildren", FMgreatchildren);
        HM.put("FMparents", FMparents);
        HM.put("FMsiblings", FMsiblings);
        HM.put("FMsiblingsInLaw", FMsiblingsInLaw);
        HM.put("FMniblings", FMniblings);
        HM.put("FMniblingsPartners", FMniblingsPartners);
        HM.put("FMgrandNiblings", FMgrandNiblings);
        HM.put("FMgrandparents", FMgrandparents);
        HM.put("FMuncles", FMuncles);
        HM.put("FMunclePartners", FMunclePartners);
        HM.put("FMcousins", FMcousins);
        HM.put("FMcousinPartners", FMcousinPartners);
        HM.put("FMcousinsChilds", FMcousinsChilds);
        HM.put("FMgreatparents", FMgreatparents);
        HM.put("FMgreatUncles", FMgreatUncles);
        HM.put("FMfull", FMfull);
        HM.put("FMuser", FMuser);
        // The map holds the same list objects as these fields rather than copies.
        DataHolder.getInstance().setHMtree(HM);
        Intent i = new Intent(this,TreeViewController.class);
        i.putExtra("treeID",treeID);
        i.putExtra("loaded",true);
        i.putExtra("fromEdit",fromEdit);
        startActivity(i);
        finish();
    }

    /**
     * The fields may already hold lists taken from the cache map, so they are emptied before
     * refilling to avoid appending fetched members onto cached ones. FMfullCache and user are left
     * alone.
     */
    public void clearAllLists(){
        FMpartners.clear();
        FMchildren.clear();
        FMchildPartners.clear();
        FMgrandchildren.clear();
        FMgrandchildrenPartners.clear();
        FMgreatchildren.clear();
        FMparents.clear();
        FMsiblings.clear();
        FMsiblingsInLaw.clear();
        FMniblings.clear();
        FMniblingsPartners.clear();
        FMgrandNiblings.clear();
        FMgrandparents.clear();
        FMuncles.clear();
        FMunclePartners.clear();
        FMcousins.clear();
        FMcousinPartners.clear();
        FMcousinsChilds.clear();
        FMgreatparents.clear();
        FMgreatUncles.clear();
        FMfull.clear();
    }

    /**
     * Asynchronous fetch of the tree rooted at uid. On success, every relation list and the user
     * are rebuilt from the response, then the result is handed to setUserFamilyHM or setFamilyHM,
     * both of which restart the activity. The callback reads the field treeID, not uid, to choose
     * between the two. nodeOnLongClick sets treeID before calling, so that choice follows the
     * person that was asked for.
     */
    public void getArvore(String uid){
        // The cloud function receives the person ID under the key userID.
        HashMap<String,Object> params = new HashMap<>();
        params.put("userID",uid);
        Log.d("COMEÇOOOU","tempo?");
        loader.setVisibility(View.VISIBLE);
        // While true, nodeOnClick and nodeOnLongClick ignore taps. Success restarts the activity,
        // and the new instance starts with the flag false. On failure the callback clears it,
        // hides the loader and tells the user.
        loading = true;
        // The response carries peopleObjects, the fetched people, and familyTree, a map from
        // relation names to lists of id maps.
        ParseCloud.callFunctionInBackground("getTreeForUser", params, new FunctionCallback<HashMap<String, Object>>() {
            public void done(HashMap<String, Object> objects, ParseException e) {
                if (e == null) {
                    // parseObjects must be filled before any conversion below, because
                    // parseObjectToFamilyMember looks people up in it.
                    parseObjects = (ArrayList<ParseObject>) objects.get("peopleObjects");
                    HashMap tree = (HashMap) objects.get("familyTree");
                    ArrayList partners = (ArrayList) tree.get("partners");
                    ArrayList children = (ArrayList) tree.get("children");
                    ArrayList childPartners = (ArrayList) tree.get("childPartners");
                    ArrayList grandchildren = (ArrayList) tree.get("grandchildren");
                    ArrayList grandchildrenPartners = (ArrayList) tree.get("grandchildrenPartners");
                    ArrayList greatchildren = (ArrayList) tree.get("greatchildren");
                    ArrayList parents = (ArrayList) tree.get("parents");
                    ArrayList siblings = (ArrayList) tree.get("siblings");
                    ArrayList siblingsInLaw = (ArrayList) tree.get("siblingsInLaw");
                    ArrayList niblings = (ArrayList) tree.get("niblings");
                    ArrayList niblingsPartners = (ArrayList) tree.get("niblingsPartners");
                    ArrayList grandNiblings = (ArrayList) tree.get("grandNiblings");
                    ArrayList grandparents = (ArrayList) tree.get("grandparents");
                    ArrayList uncles = (ArrayList) tree.get("uncles");
                    ArrayList unclePartners = (ArrayList) tree.get("unclePartners");
                    ArrayList cousins = (ArrayList) tree.get("cousins");
                    ArrayList cousinPartners = (ArrayList) tree.get("cousinPartners");
                    ArrayList cousinsChilds = (ArrayList) tree.get("cousinsChilds");
                    ArrayList greatparents = (ArrayList) tree.get("greatparents");
                    ArrayList greatUncles = (ArrayList) tree.get("greatUncles");

                    // Cleared only after the response has arrived, so the lists keep their
                    // contents if the request fails.
                    clearAllLists();

                    addmemberToCorrectFamilyMemberList(partners, FMpartners);
                    addmemberToCorrectFamilyMemberList(children, FMchildren);
                    addmemberToCorrectFamilyMemberList(childPartners, FMchildPartners);
                    addmemberToCorrectFamilyMemberList(grandchildren, FMgrandchildren);
                    addmemberToCorrectFamilyMemberList(grandchildrenPartners, FMgrandchildrenPartners);
                    addmemberToCorrectFamilyMemberList(greatchildren, FMgreatchildren);
                    addmemberToCorrectFamilyMemberList(parents, FMparents);
                    addmemberToCorrectFamilyMemberList(siblings, FMsiblings);
                    addmemberToCorrectFamilyMemberList(siblingsInLaw, FMsiblingsInLaw);
                    addmemberToCorrectFamilyMemberList(niblings, FMniblings);
                    addmemberToCorrectFamilyMemberList(niblingsPartners, FMniblingsPartners);
                    addmemberToCorrectFamilyMemberList(grandNiblings, FMgrandNiblings);
                    addmemberToCorrectFamilyMemberList(grandparents, FMgrandparents);
                    addmemberToCorrectFamilyMemberList(uncles, FMuncles);
                    addmemberToCorrectFamilyMemberList(unclePartners, FMunclePartners);
                    addmemberToCorrectFamilyMemberList(cousins, FMcousins);
                    addmemberToCorrectFamilyMemberList(cousinPartners, FMcousinPartners);
                    addmemberToCorrectFamilyMemberList(cousinsChilds, FMcousinsChilds);
                    addmemberToCorrectFamilyMemberList(greatparents, FMgreatparents);
                    addmemberToCorrectFamilyMemberList(greatUncles, FMgreatUncles);


                    // The focal person's entry is read without the missing-key defaults that
                    // addmemberToCorrectFamilyMemberList applies.
                    HashMap usuario = (HashMap) tree.get("user");

                    user = parseObjectToFamilyMember(usuario.get("userID").toString(), usuario.get("masterID").toString(), usuario.get("relationOption").toString(), usuario.get("relationType").toString());

                    // The user is appended last, after all relatives, and FMfull goes to
                    // DataHolder before sorting. sortLists leaves FMfull untouched.
                    FMfull.add( user );
                    DataHolder.getInstance().setFullFamily(FMfull);
                    sortLists();
                    // The logged-in person's own tree goes to the persisted cache; any other tree
                    // goes only into memory.
                    if(treeID.equals(ParseUser.getCurrentUser().getString("PersonID"))){
                        Log.d("FMFULL SIZE",FMfull.size()+"");
                        Log.d("FMFULLCACHE SIZE", FMfullCache.size()+"");
                        setUserFamilyHM();
                    }else {
                        setFamilyHM();
                    }
                } else {
                    // The tree on screen stays, so treeID goes back to the one it shows.
                    treeID = DataHolder.getInstance().getTreeID();
                    // Unlike the success path, failure does not restart, so this instance must
                    // clear the flag itself or taps stay blocked.
                    loading = false;
                    loader.setVisibility(View.GONE);
                    Toast.makeText(activity, getString(R.string.tree_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each entry is a map with "userID", "masterID", "relationOption" and "relationType"; a
     * missing key becomes "". Every member found among parseObjects goes into its relation list
     * and into FMfull.
     */
    public void addmemberToCorrectFamilyMemberList(ArrayList pre, List<FamilyMember> fm) {
        // An empty list adds nothing.
        for (int i = 0; i < pre.size(); i++) {
            HashMap person = (HashMap) pre.get(i);
            // Each field is turned into a string only when present; the one-line guards keep a
            // missing key from throwing.
            String uid = "";if(person.get("userID") != null)uid = person.get("userID").toString();
            String masterID = "";if(person.get("masterID") != null)masterID = person.get("masterID").toString();
            String relationOption = "";if(person.get("relationOption") != null)relationOption = person.get("relationOption").toString();
            String relationType = "";if(person.get("relationType") != null)relationType = person.get("relationType").toString();
            FamilyMember member = parseObjectToFamilyMember(uid, masterID, relationOption, relationType);
            // Only ids found among parseObjects reach the relation list and FMfull.
            if (member == null) continue;
            fm.add(member);
            FMfull.add(member);
        }
    }

    /**
     * Looks up the person whose objectId equals uid among the fetched parseObjects; null when uid
     * is not one of them. "Name" and "Lastname" are used as returned; the other text fields default
     * to "" when absent.
     */
    public FamilyMember parseObjectToFamilyMember(String uid, String masterID, String relationOption, String relationType) {
        int i = 0;
        // Linear search by object ID; the loop stops at the first match, or at parseObjects.size()
        // when none matches.
        while(i<parseObjects.size()&&!uid.equals(parseObjects.get(i).getObjectId())){
            i++;
        }
        // An entry whose person is not among parseObjects gives null, and the caller leaves it out.
        if (i == parseObjects.size()) return null;
        ParseObject person = parseObjects.get(i);
        String shortName = person.getString("Name");
        String lastName = person.getString("Lastname");
        // Short and last name joined with one space, e.g. "Ana" and "Lima" give "Ana Lima".
        String fullName = shortName+" "+lastName;
        String objectID = person.getObjectId();
        String userID = person.getString("userID");
        String gender = "";
        String photoUrl = "";
        String localDeNascimento = "";
        String localDeResidencia = "";
        String email = "";
        String nascimento = "";
        if (person.getString("Gender") != null) gender = person.getString("Gender");
        if (person.getString("ProfilePhotoUrl") != null) photoUrl = person.getString("ProfilePhotoUrl");
        if (person.getString("LocalOfBirth") != null) localDeNascimento = person.getString("LocalOfBirth");
        if (person.getString("LocalOfResidence") != null) localDeResidencia = person.getString("LocalOfResidence");
        if (person.getString("Email") != null) email = person.getString("Email");
        if (person.getString("DateOfBirth") != null) nascimento = person.getString("DateOfBirth");
        return new FamilyMember(gender, shortName, lastName, fullName, objectID, userID, photoUrl, email, nascimento, localDeNascimento, localDeResidencia, masterID, relationOption, relationType);
    }

    /**
     * Builds the FamilyTree from the current lists and lays it out in one pass, then scrolls.
     * Callers must have filled user and the relation lists first, because both makeTree overloads
     * take them directly.
     */
    public void drawPlaceholderFamilyTreeDown() {
        HMpartners = Utils.getHashMap(this);

        Log.d("HMPARTNERS = ",HMpartners.toString());
        Log.d("IS EMPTY = ",HMpartners.isEmpty()+"");
        Log.d("SIZE = ", HMpartners.size()+"");

        FamilyTree tree;

        // A non-empty partner map from Utils.getHashMap selects the makeTree overload that takes
        // it as an extra argument.
        if(HMpartners!=null&&!HMpartners.isEmpty()&&HMpartners.size()!=0){
            tree = new FamilyTree().makeTree(user,FMpartners,FMchildren,FMchildPartners,FMgrandchildren,FMgrandchildrenPartners,FMgreatchildren,FMparents,FMsiblings,
                FMsiblingsInLaw,FMniblings,FMniblingsPartners,FMgrandNiblings,FMgrandparents,FMuncles,FMunclePartners,FMcousins,FMcousinPartners,FMcousinsChilds,
                FMgreatparents,FMgreatUncles,HMpartners);
        }else {
            tree = new FamilyTree().makeTree(user, FMpartners, FMchildren, FMchildPartners, FMgrandchildren, FMgrandchildrenPartners, FMgreatchildren,
                FMparents, FMsiblings, FMsiblingsInLaw, FMniblings, FMniblingsPartners, FMgrandNiblings, FMgrandparents, FMuncles, FMunclePartners,
                FMcousins, FMcousinPartners, FMcousinsChilds, FMgreatparents, FMgreatUncles);
        }


        long startTime = System.nanoTime();

        // Only when the tree is the logged-in person's own is it published as DataHolder's visible
        // tree.
        if (treeID.equals(ID)) {
            DataHolder.getInstance().setVisible_tree(tree);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // Screen size in pixels, used only for the centring offset at the end.
        display.getSize(size);
        width = size.x;
        height = size.y;

        // Timed between the two nanoTime calls, with the duration logged in nanoseconds.
        drawNewTree(tree);

        long endTime = System.nanoTime();

        long duration = endTime - startTime;
        Log.d("DRAW TREE DURATION",duration+"");


        // Puts the focal node about a third of the way across and halfway down the screen. Worked:
        // middle (2000, 1200) on a 1080 by 1920 screen scrolls to (1640, 240). A saved offset from
        // a restart takes precedence.
        if(scrollX<0){
            twoD.smoothScrollTo(middle.x - width / 3, middle.y - height / 2);
        }else{twoD.smoothScrollTo(scrollX,scrollY);}
    }

    /**
     * Lays out the upper half of the tree from left to right along one row. Grandparent blocks go
     * first, because they set the positions that the uncle and parent connectors aim at. Then come
     * the left uncles, the parents' block (or the main node when it has no parents) and the right
     * uncles, each advancing blockPositionx by its downward branch width in cells.
     */
    public void drawNewTree(FamilyTree tree) {

        // Worked: leftSpace 2 gives 2*240 + 120 = 600.
        float blockPositionx = (float) (tree.getLeftSpace() * kCellSize) + (kCellSize / 2);
        // Row for the parents: worked, branchDepthUp 4 gives 3*240 + 120 = 840, while depth 0
        // gives -120 and is raised to 0 below.
        int blockPositiony = (tree.getMainNode().getBranchDepthUp() - 1) * kCellSize + kCellSize / 2;

        if (blockPositiony < 0){
            blockPositiony = 0;
        }
        // Start at the origin in case drawGrandparentsTree records nothing for a side. Resetting
        // drewLeftGrandparent makes the first block recorded as the left one.
        leftGrandparentPosition = new Point(0, 0);
        rightGrandparentPosition = new Point(0, 0);
        drewLeftGrandparent = false;

        drawGrandparentsTree(tree);

        int i = 0;

        while (i < tree.getLeftUncleList().size()) {

            TreeNode newNode = tree.getLeftUncleList().get(i);

            // Each uncle is drawn with its partner and descendants at the current block position.
            drawNode(newNode, "FTNodeDrawOptionJustChildren", new Point((int) blockPositionx, blockPositiony));

            int nodeWidth = newNode.calculateNodeBranchWidthDown();
            float startX = blockPositionx - kCellSize;
            // Connector target: nodeWidth 1 is treated as 2, giving startX + 240, that is
            // blockPositionx itself. nodeWidth 3 gives blockPositionx - 240 + 360, so the target
            // is blockPositionx + 120.
            int unclePositionX = (int) (startX + (nodeWidth > 1 ? nodeWidth : 2) * kCellSize / 2);

            Point unclePosition = new Point(unclePositionX, blockPositiony);

            // Every left uncle is joined to the left grandparent position with an elbow line.
            drawLineBetweenUpperPosition(leftGrandparentPosition, unclePosition);
            // Advances by the branch width, so the next uncle starts right of this one's
            // descendants.
            blockPositionx = blockPositionx + (nodeWidth * kCellSize);
            i = i + 1;
        }

        if (tree.getMainNode().getParents().size() > 0) {
            // Only the first parent is drawn directly; drawNode puts its first partner at the
            // second parent's slot.
            TreeNode parentNode = tree.getMainNode().getParents().get(0);

            // The parents' block includes their descendants, among them the main node.
            drawNode(parentNode, "FTNodeDrawOptionJustChildren", new Point((int) blockPositionx, blockPositiony));

            // The right parent's slot is half the first parent's downward width to the right, and
            // the left parent's slot is one cell to its left. The 1 dp drop in y applies to both.
            int parent2x = (int) (blockPositionx + parentNode.getBranchWidthDown() * kCellSize / 2);
            int parent2y = Utils.dpToPx(activity, 1) + blockPositiony;
            Point parent2position =new Point(parent2x, parent2y);
            int parent1x = parent2position.x - kCellSize;
            int parent1y = Utils.dpToPx(activity, 1) + blockPositiony;
            Point parent1position =new Point(parent1x, parent1y);

            // A parent is joined up to the grandparents only when that parent has parents in the
            // tree.
            if ((tree.getLeftParent()).getParents().size() > 0) {
                drawLineBetweenUpperPosition(leftGrandparentPosition, parent1position);
            }

            if ((tree.getRightParent()).getParents().size() > 0) {
                drawLineBetweenUpperPosition(rightGrandparentPosition, parent2position);
            }

            blockPositionx = blockPositionx + (parentNode.calculateNodeBranchWidthDown() * kCellSize);
        } else {

            // With no parents, the main node and its descendants take the parents' place in the
            // row.
            drawNode(tree.getMainNode(), "FTNodeDrawOptionJustChildren", new Point((int) blockPositionx, blockPositiony));
            blockPositionx = blockPositionx + (tree.getMainNode().calculateNodeBranchWidthDown() * kCellSize);
        }

        int j = 0;
        // Same layout as the left uncles, but joined to the right grandparent position.
        while (j < tree.getRightUncleList().size()) {
            TreeNode newNode = tree.getRightUncleList().get(j);

            drawNode(newNode, "FTNodeDrawOptionJustChildren", new Point((int) blockPositionx, blockPositiony));
            int nodeWidth = newNode.calculateNodeBranchWidthDown();

            float startX = blockPositionx - kCellSize;
            int unclePositionX = (int) (startX + (nodeWidth > 1 ? nodeWidth : 2) * kCellSize / 2);

            Point unclePosition = new Point(unclePositionX, blockPositiony);

            drawLineBetweenUpperPosition(rightGrandparentPosition, unclePosition);
            blockPositionx = blockPositionx + (nodeWidth * kCellSize);
            j = j + 1;
        }

        Log.d("RIGHT UNCLE LIST 0", tree.getRightUncleList().toString());
        Log.d("LEFT UNCLE LIST 0", tree.getLeftUncleList().toString());
        Log.d("RIGHT GRANDPARENT LIST", tree.getRightGrandparentsList().toString());
        Log.d("LEFT GRANDPARENT LIST", tree.getLeftGrandparentsList().toString());
    }

    /**
     * Recursive placement of one node and, depending on option, its first partner, descendants or
     * ancestors. FTNodeDrawOptionPartner places the node alone. JustChildren draws partner and
     * descendants. JustParents draws ancestors. All draws both. startPosition is the left edge of
     * the node's branch block, and every recursive call passes the block of the child or parent it
     * draws.
     */
    public void drawNode(TreeNode node, String option, Point startPosition) {
        // Partners are placed as given, with no further recursion.
        if (option.equals("FTNodeDrawOptionPartner")) {
            addCorrectNode(node, startPosition);
        } else {
            Point position = startPosition;
            if (node.getPartners().size() > 0 && !option.equals("FTNodeDrawOptionJustParents")) {
                // The first partner sits at the middle of the downward branch, and the node itself
                // goes one cell to its left. Partners beyond the first are not drawn here.
                Point position1 = new Point(startPosition.x + (node.getBranchWidthDown() * kCellSize / 2), startPosition.y);
                drawNode(node.getPartners().get(0), "FTNodeDrawOptionPartner", position1);
                // Worked: startPosition.x 0 and branch width 3 put the partner at 360 and the node
                // at 120. The joining line then runs between 480 and 240, at position.y plus 54,
                // the photo centre height.
                position = new Point(position1.x - kCellSize, startPosition.y);

                //draw line that connects the two partners
                drawLineStartingAt(new Point((int) (position.x + 1.5 * kCellSize), position.y + (kCellSize - kNodeSize + kPhotoSize) / 2),
                        new Point((int) (position.x + 0.5 * kCellSize), position.y + (kCellSize - kNodeSize + kPhotoSize) / 2), "FTDrawLineOptionHorizontal");
            }
            // With ancestors only, the node is centred over its upward width: width 3 moves it 240
            // px right.
            if (option.equals("FTNodeDrawOptionJustParents")) {
                position = new Point(startPosition.x + (node.getBranchWidthUp() - 1) * kCellSize / 2, startPosition.y);
            }
            addCorrectNode(node, position);

            //draw children for normal node
            if (option.equals("FTNodeDrawOptionJustChildren") || option.equals("FTNodeDrawOptionAll")) {

                if (node.getChildren().size() > 0) {
                    // drawHorizontalLineBetweenPosition shifts both ends by half a cell, so this
                    // stub reaches from the node's centre to half a cell right of it.
                    drawHorizontalLineBetweenPosition(position, new Point(position.x + kCellSize / 2, position.y));
                }

                // x falls halfway between the node's centre and its partner's centre, and the
                // children's connectors meet there. y is one cell below the node's top.
                Point parentsPosition = new Point(position.x + kCellSize, position.y + kCellSize);


                // Children start 5/4 of a cell lower; for All, a block that is wider upward than
                // downward is shifted right by half the difference.
                Point newStartPosition = new Point(startPosition.x, startPosition.y + kCellSize * 5 / 4);
                if (option.equals("FTNodeDrawOptionAll") && (node.getBranchWidthDown() < node.getBranchWidthUp())) {
                    newStartPosition.x = newStartPosition.x + (node.getBranchWidthUp() - node.getBranchWidthDown()) * kCellSize / 2;
                }

                // Worked: (108 - 240 - 240)/2 is -186, so this segment runs from position.y + 240
                // up to position.y + 54, the height of the partner line.
                if (node.getChildren().size() >= 1) {
                    //draw parents segment line
                    drawLineStartingAt(parentsPosition, new Point(parentsPosition.x, parentsPosition.y + (kPhotoSize - kNodeSize - kCellSize) / 2), "FTDrawLineOptionVertical");
                }
                // A single child with no partner is shifted half a cell right.
                if (node.getChildren().size() == 1 && node.getChildren().get(0).getPartners().size() == 0) {
                    newStartPosition = new Point(newStartPosition.x + kCellSize / 2, newStartPosition.y);
                }
                // The children row ends up 7/4 of a cell below: worked, 300 + 120 gives
                // startPosition.y + 420.
                newStartPosition.y = newStartPosition.y + kCellSize / 2;
                for (TreeNode child : node.getChildren()) {
                    drawNode(child, "FTNodeDrawOptionJustChildren", newStartPosition);
                    // The child's node centre: the middle of its branch, or half a cell left of it
                    // when it has a partner, because drawNode puts that child one cell left of its
                    // partner.
                    Point childCenter = new Point(newStartPosition.x + child.getBranchWidthDown() * kCellSize / 2, newStartPosition.y + kCellSize / 2);
                    if (child.getPartners().size() >= 1) {
                        childCenter.x -= kCellSize / 2;
                    }

                    // The horizontal run is skipped when the child sits straight below the
                    // parents' junction.
                    if (childCenter.x != parentsPosition.x) {
                        drawLineStartingAt(parentsPosition, new Point(childCenter.x, parentsPosition.y), "FTDrawLineOptionHorizontal");
                    }


                    // Vertical drop from the junction row to the child's centre.
                    drawLineStartingAt(childCenter, new Point(childCenter.x, parentsPosition.y), "FTDrawLineOptionVertical");
                    // The next child starts after this child's whole downward branch.
                    newStartPosition = new Point(newStartPosition.x + child.getBranchWidthDown() * kCellSize, newStartPosition.y);
                }
            }

            //draw parents for normal node
            if (option.equals("FTNodeDrawOptionJustParents") || option.equals("FTNodeDrawOptionAll")) {
                // The parents row sits 1.5 cells above: worked, startPosition.y - 360.
                Point newStartPosition = new Point(startPosition.x, startPosition.y - (kCellSize / 2 * 3));
                if (option.equals("FTNodeDrawOptionAll") && (node.getBranchWidthDown() > node.getBranchWidthUp())) {
                    newStartPosition.x = newStartPosition.x + (node.getBranchWidthDown() - node.getBranchWidthUp()) * kCellSize / 2;
                }

                Point lineStart;
                Point lineEnd;
                Point childCenter;
                Point parentCenter;

                // Two parents: a horizontal line joins the centres of their upward blocks, and the
                // child hangs from its midpoint. The second parent's block starts after the first
                // parent's upward width.
                if(node.getParents().size()==2){
                    TreeNode firstParent = node.getParents().get(0);
                    lineStart = new Point(newStartPosition.x + firstParent.getBranchWidthUp() * kCellSize / 2, newStartPosition.y + (kPhotoSize + kCellSize - kNodeSize) / 2);
                    TreeNode secondParent = node.getParents().get(1);
                    lineEnd = new Point(newStartPosition.x + secondParent.getBranchWidthUp() * kCellSize / 2 + firstParent.getBranchWidthUp() * kCellSize, newStartPosition.y + (kPhotoSize + kCellSize - kNodeSize) / 2);
                    drawLineStartingAt(lineStart, lineEnd, "FTDrawLineOptionHorizontal");
                    parentCenter = new Point((lineStart.x + lineEnd.x) / 2, lineStart.y);
                    // position is the node's own cell, which JustParents may already have shifted;
                    // its centre is the bottom of the connector.
                    childCenter = new Point(position.x + kCellSize / 2, position.y + kCellSize / 2);

                    // A straight vertical when aligned; otherwise three segments meeting at the
                    // row half a cell above the node.
                    if (parentCenter.x == childCenter.x) {
                        drawLineStartingAt(childCenter, parentCenter, "FTDrawLineOptionVertical");
                    } else {
                        drawLineStartingAt(new Point(parentCenter.x, position.y - kCellSize / 2), parentCenter, "FTDrawLineOptionVertical");
                        drawLineStartingAt(childCenter, new Point(childCenter.x, position.y - kCellSize / 2), "FTDrawLineOptionVertical");
                        drawLineStartingAt(new Point(childCenter.x, position.y - kCellSize / 2), new Point(parentCenter.x, position.y - kCellSize / 2), "FTDrawLineOptionHorizontal");
                    }
                }


                // One parent: the horizontal line runs from the parent's centre to directly above
                // the child.
                if(node.getParents().size() == 1){
                    TreeNode firstParent = node.getParents().get(0);
                    lineStart = new Point(newStartPosition.x + firstParent.getBranchWidthUp() * kCellSize / 2, newStartPosition.y + (kPhotoSize + kCellSize - kNodeSize) / 2);
                    lineEnd = new Point(position.x + kCellSize/2, lineStart.y);
                    childCenter = new Point(position.x + kCellSize / 2, position.y + kCellSize / 2);
                    drawLineStartingAt(lineStart, lineEnd, "FTDrawLineOptionHorizontal");
                    parentCenter = new Point(lineEnd.x, lineStart.y);

                    if (parentCenter.x == childCenter.x) {
                        drawLineStartingAt(childCenter, parentCenter, "FTDrawLineOptionVertical");
                    } else {
                        drawLineStartingAt(new Point(parentCenter.x, position.y - kCellSize / 2), parentCenter, "FTDrawLineOptionVertical");
                        drawLineStartingAt(childCenter, new Point(childCenter.x, position.y - kCellSize / 2), "FTDrawLineOptionVertical");
                        drawLineStartingAt(new Point(childCenter.x, position.y - kCellSize / 2), new Point(parentCenter.x, position.y - kCellSize / 2), "FTDrawLineOptionHorizontal");
                    }
                }
                // Each parent is drawn upward in its own block, advancing by that parent's upward
                // width.
                if(node.getParents().size()>0){
                    for(TreeNode t : node.getParents()){
                        drawNode(t,"FTNodeDrawOptionJustParents",newStartPosition);
                        newStartPosition = new Point(newStartPosition.x + kCellSize * t.getBranchWidthUp(), newStartPosition.y);
                    }
                }
            }
        }
    }

    /**
     * Places the two grandparent blocks on the top rows. The left block is pushed right so that it
     * ends where the left side's width ends. The right block starts one cell past the left width.
     * Worked: leftWidth 5 and grandparents width 3 give x 480 on the left and 1440 on the right.
     * The left call must run first, because drewLeftGrandparent switches after it.
     */
    public void drawGrandparentsTree(FamilyTree tree) {
        Point leftPosition;

        if (tree.getLeftWidth() > tree.getLeftGrandparentsWidth()){
            leftPosition = new Point((tree.getLeftWidth() - tree.getLeftGrandparentsWidth())* kCellSize, kCellSize / 2);
        }
        else {
            leftPosition = new Point(0,kCellSize / 2);
        }
        drawGrandparentBlockForParent(tree.getLeftParent(), leftPosition, tree);
        drawGrandparentBlockForParent(tree.getRightParent(), new Point((tree.getLeftWidth() + 1) * kCellSize, kCellSize / 2), tree);
    }

    /**
     * Draws one parent's parents, their parents and the great-uncles. Great-parents sit on the row
     * at half a cell, and grandparents and great-uncles on the row at two cells, unless there are
     * no great-parents and branchDepthUp is not 4, in which case grandparents also use the top
     * row. The first grandparent's position is stored as left or right depending on
     * drewLeftGrandparent. The second grandparent is joined to the first with a horizontal line. A
     * parent with no parents draws nothing but still sets the flag.
     */
    public void drawGrandparentBlockForParent(TreeNode parent, Point startPosition, FamilyTree tree){
        // blockPosition.x is the width, from startPosition.x, taken by the first grandparent's
        // block; the second grandparent starts there.
        Point blockPosition = new Point();

        if (parent.getParents().size() > 0){
            TreeNode grandparent = parent.getParents().get(0);

            if (grandparent.getParents().size() > 0){
                TreeNode greatparent = grandparent.getParents().get(0);

                // The first great-parent goes one cell left of the end of its children's span.
                // Worked: 3 children put it at cell 2 and make the block 3 cells wide; fewer than
                // 2 children use cell 1 and a 1-cell block.
                int greatparentPosition = greatparent.getChildren().size() - 1;
                blockPosition.x = (greatparent.getChildren().size()) * kCellSize;

                if (greatparentPosition < 1){
                    greatparentPosition = 1;
                    blockPosition.x = kCellSize;
                }

                addCorrectNode(greatparent,new Point(startPosition.x + kCellSize * greatparentPosition,kCellSize / 2));
                if (grandparent.getParents().size() > 1){
                    greatparent = grandparent.getParents().get(1);
                    // A second great-parent goes one cell to the left, and the block is at least 2
                    // cells wide. The line joins the two photo centres at y 174 when cell and node
                    // are 240 and the photo is 108.
                    greatparentPosition -= 1;
                    blockPosition.x = blockPosition.x < kCellSize * 2 ? kCellSize * 2 : blockPosition.x;

                    addCorrectNode(greatparent,new Point(startPosition.x + kCellSize * greatparentPosition, kCellSize / 2));
                    drawLineStartingAt(new Point(startPosition.x + kCellSize * (greatparentPosition) + kCellSize / 2, (kPhotoSize + kCellSize*2 - kNodeSize) / 2), new Point(startPosition.x + kCellSize * (greatparentPosition + 1) + kCellSize / 2, (kPhotoSize + (kCellSize * 2) - kNodeSize) / 2), "FTDrawLineOptionHorizontal");

                }

                // Great-uncles fill cells 0, 1, … on the lower row, skipping the grandparent; the
                // grandparent takes the next free cell, or cell 1 when there is none. The loop
                // reads the children of the last great-parent assigned, so the second one when
                // there are two.
                int greatUnclePosition = 0;
                for (TreeNode node : greatparent.getChildren()){

                    // Members are compared by object ID to leave the grandparent out.
                    if (!(node.getMember().getObjectID().equals(grandparent.getMember().getObjectID()))){
                        addCorrectNode(node, new Point(startPosition.x + kCellSize * (greatUnclePosition), kCellSize * 2));

                        drawLineBetweenUpperPosition(new Point(startPosition.x + kCellSize * (greatparentPosition), kCellSize / 2), new Point(startPosition.x + kCellSize * (greatUnclePosition), kCellSize * 2));
                        greatUnclePosition += 1;
                    }
                }

                // Keeps the grandparent off cell 0 when no great-uncle took it.
                if (greatUnclePosition == 0){
                    greatUnclePosition = 1;
                }

                Point grandparentPosition = new Point(startPosition.x + kCellSize * (greatUnclePosition), kCellSize * 2);
                addCorrectNode(grandparent,grandparentPosition);
                drawLineBetweenUpperPosition(new Point(startPosition.x + kCellSize * (greatparentPosition), kCellSize / 2), grandparentPosition);

                // The stored point is what drawNewTree aims the uncle and parent connectors at on
                // this side.
                if (!drewLeftGrandparent){
                    leftGrandparentPosition = grandparentPosition;
                } else {
                    rightGrandparentPosition = grandparentPosition;
                }
            } else {
                // Without great-parents the first grandparent takes a single cell.
                blockPosition.x = kCellSize;

                Point grandparentPosition;

                // Depth 4 means a great-parent row exists elsewhere in the tree, so grandparents
                // stay on the second row to line up.
                if (tree.getMainNode().getBranchDepthUp() == 4){
                    grandparentPosition = new Point(startPosition.x,kCellSize * 2);
                    addCorrectNode(grandparent,grandparentPosition);
                } else {
                    grandparentPosition = new Point(startPosition.x, kCellSize / 2);
                    addCorrectNode(grandparent,grandparentPosition);
                }

                if (!drewLeftGrandparent){
                    leftGrandparentPosition = grandparentPosition;
                }  else {
                    rightGrandparentPosition = grandparentPosition;
                }
            }

            // The second grandparent's block starts at blockPosition.x, with its great-parents at
            // offsets 0 and 1 and great-uncles from offset 1.
            if (parent.getParents().size() > 1){
                grandparent = parent.getParents().get(1);

                Point grandparentPosition;
                if (grandparent.getParents().size() > 0){
                    TreeNode greatparent = grandparent.getParents().get(0);
                    int greatparentPosition = 0;

                    addCorrectNode(greatparent, new Point((startPosition.x + blockPosition.x) + kCellSize * greatparentPosition, kCellSize / 2));

                    if (grandparent.getParents().size() > 1){
                        greatparent = grandparent.getParents().get(1);
                        greatparentPosition += 1;

                        addCorrectNode(greatparent,new Point((startPosition.x + blockPosition.x) + kCellSize * greatparentPosition, kCellSize / 2));
                        // Reset to 0 so the joining line spans offsets 0 and 1.
                        greatparentPosition -= 1;

                        drawLineStartingAt(new Point((startPosition.x + blockPosition.x) + kCellSize * (greatparentPosition) + kCellSize / 2, (kPhotoSize + kCellSize*2 - kNodeSize) / 2), new Point((startPosition.x + blockPosition.x) + kCellSize * (greatparentPosition + 1) + kCellSize / 2, (kPhotoSize + (kCellSize * 2) - kNodeSize) / 2) , "FTDrawLineOptionHorizontal");
                    }

                    int greatUnclePosition = 1;

                    // As on the first side, this loop reads the children of the last great-parent
                    // assigned.
                    for (TreeNode node : greatparent.getChildren()){
                        if (!(node.getMember().getObjectID().equals(grandparent.getMember().getObjectID()))){

                            addCorrectNode(node, new Point((startPosition.x + blockPosition.x) + kCellSize * (greatUnclePosition), kCellSize * 2));
                            // Great-uncle connectors start at offset 0, the first great-parent's
                            // cell.
                            drawLineBetweenUpperPosition(new Point((startPosition.x + blockPosition.x) + kCellSize * (0), kCellSize / 2), new Point(startPosition.x + blockPosition.x + kCellSize * (greatUnclePosition), kCellSize * 2));

                            greatUnclePosition += 1;
                        }

                    }

                    grandparentPosition = new Point(startPosition.x + blockPosition.x,kCellSize * 2 );
                    addCorrectNode(grandparent, grandparentPosition);
                    drawLineBetweenUpperPosition(new Point(startPosition.x + blockPosition.x + kCellSize * (0), kCellSize / 2), grandparentPosition);
                } else {
                    if (tree.getMainNode().getBranchDepthUp() == 4){
                        grandparentPosition = new Point(startPosition.x + blockPosition.x,kCellSize * 2);
                        addCorrectNode(grandparent, grandparentPosition);
                    }
                    else {
                        grandparentPosition = new Point(startPosition.x + blockPosition.x,kCellSize / 2);
                        addCorrectNode(grandparent,grandparentPosition);
                    }
                }

                // Both grandparents are joined; after the left block has run, the flag already
                // points at the stored right position.
                if (drewLeftGrandparent){
                    drawHorizontalLineBetweenPosition(grandparentPosition,rightGrandparentPosition);
                } else {
                    drawHorizontalLineBetweenPosition(grandparentPosition,leftGrandparentPosition);
                }
            }
        }

        // Set after the first call, so the second call stores right positions.
        drewLeftGrandparent = true;
    }

    /**
     * Every node is drawn 1/5 of kPhotoSize higher than its cell. At 108 px that is 21 px. The
     * node whose object ID is treeID sets middle, which drawPlaceholderFamilyTreeDown scrolls to
     * after drawing. nextViewId is the view ID and goes up once per node.
     */
    public void addCorrectNode(TreeNode node, Point startPosition){
        Point nodePosition = new Point(startPosition.x,startPosition.y-kPhotoSize/5);
        if (node.getMember().getObjectID().equals(treeID)){
            middle = new Point(nodePosition.x, nodePosition.y);
        }
        // The logged-in person goes through addUserNode, which also hands the node to DataHolder;
        // everyone else goes through addNode.
        if (node.getMember().getObjectID().equals(ID)) {
            addUserNode(node, nodePosition, nextViewId);
        }else {
            addNode(node, nodePosition, nextViewId);
        }

        // Incremented whichever branch ran, so node view IDs are consecutive from 0.
        nextViewId++;
    }

    /**
     * Opens the profile of a node with at most one partner. Nothing happens while loading, so taps
     * during a fetch do not launch screens from a tree about to be replaced.
     */
    public void nodeOnClick(TreeNode node) {
        if(!loading) {
            userID = node.getMember().getUserID();
            firstName = node.getMember().getShortName();
            nomeCompleto = node.getMember().getShortName() + " " + node.getMember().getLastName();
            // "notposted" is the value sent when the member has no photo URL.
            if (node.getMember().getPhotoUrl() == null) {
                photoUrl = "notposted";
            } else {
                photoUrl = node.getMember().getPhotoUrl();
            }
            // Age is sent as text, e.g. 42 becomes "42".
            idade = "" + node.getMember().getIdade();
            local = node.getMember().getLocalDeNascimento();
            residencia = node.getMember().getLocalDeResidencia();
            genero = node.getMember().getGender();
            email = node.getMember().getEmail();

            uid = node.getMember().getObjectID();
            Intent i = new Intent(this, Perfil.class);
            i.putExtra("firstName", firstName);
            i.putExtra("nomeCompleto", nomeCompleto);
            i.putExtra("userID", userID);
            i.putExtra("photoUrl", photoUrl);
            i.putExtra("idade", idade);
            i.putExtra("local", local);
            i.putExtra("residencia", residencia);
            i.putExtra("genero", genero);
            i.putExtra("email", email);
            i.putExtra("uid", uid);
            // The number of parents is sent as well, 0 when the list is null.
            if (node.getParents() != null) {
                i.putExtra("numberParents", node.getParents().size());
            } else {
                i.putExtra("numberParents", 0);
            }
            startActivity(i);
        }
    }

    /**
     * For nodes with several partners: stores the same profile fields as nodeOnClick, plus
     * partnerPersonID and numberParents, then shows a sheet offering the profile or a partner
     * change. onOtherButtonClick reads these fields after the user picks, so they must be set
     * before show(). Unlike the tap handler, this one does not check loading.
     */
    public void moreThanOnePartnerOnClick(TreeNode node){
        userID = node.getMember().getUserID();
        firstName = node.getMember().getShortName();
        nomeCompleto = node.getMember().getShortName() + " " + node.getMember().getLastName();
        if (node.getMember().getPhotoUrl() == null) {
            photoUrl = "notposted";
        } else {
            photoUrl = node.getMember().getPhotoUrl();
        }
        idade = "" + node.getMember().getIdade();
        local = node.getMember().getLocalDeNascimento();
        residencia = node.getMember().getLocalDeResidencia();
        genero = node.getMember().getGender();
        email = node.getMember().getEmail();

        uid = node.getMember().getObjectID();
        // Same object ID as uid, kept separately for the partner-change screen.
        partnerPersonID = node.getMember().getObjectID();
        if (node.getParents() != null) {
            numberParents = node.getParents().size();
        } else {
            numberParents = 0;
        }

        as = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(getString(R.string.profile_view), getString(R.string.partner_change))
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
        // Lets the back paths dismiss the sheet instead of navigating; onDismiss clears it.
        sheetShowing = true;
    }

    /**
     * Re-roots the view on the pressed person. treeID is set before the fetch so the success
     * callback restarts on that person; on failure getArvore puts it back from DataHolder.
     */
    public void nodeOnLongClick(TreeNode node){
        if(!loading){
            treeID = node.getMember().getObjectID();
            getArvore(node.getMember().getObjectID());
        }
    }

    /**
     * Adds one relative's node view at position (top-left of its cell), with click handlers and
     * any indicators. The node whose object ID is treeID is 20 px larger in both sizes and uses
     * the big image. Since cell and node grow alike, the centring margin stays (kCellSize -
     * kNodeSize)/2, which is 0 while both are 80 dp. The 3 dp subtraction then moves the larger
     * view up and left.
     */
    public void addNode( final TreeNode node, Point position, int viewId ){

        // Each node is recorded in TNfull and nodeArrayList; nothing in this file reads those
        // lists back.
        TNfull.add(node);
        NodeView nv = new NodeView(this);
        nv.setId(viewId);
        nodeArrayList.add(node);
        int cellSize = kCellSize;
        int nodeSize = kNodeSize;
        if(node.getMember().getObjectID().equals(treeID)){
            cellSize+=20;
            nodeSize+=20;
            nv.initNodeWithBigImageUrl( node.getMember().getPhotoUrl(), node.getMember().getShortName(), node.getMember().getGender() );
        }else{
            nv.initNodeWithImageUrl( node.getMember().getPhotoUrl(), node.getMember().getShortName(), node.getMember().getGender() );
        }



        int leftMargin = (cellSize - nodeSize) / 2;
        int topMargin = (cellSize - nodeSize) / 2;
        if(node.getMember().getObjectID().equals(treeID)){
            leftMargin -= Utils.dpToPx(this, 3);
            topMargin -= Utils.dpToPx(this, 3);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nodeSize,nodeSize);
        layoutParams.setMargins(position.x + leftMargin, position.y + topMargin, 0, 0);

        // The click target follows the partner count: up to one partner opens the profile, more
        // shows the choice sheet. The + indicator is added under the same condition.
        if(node.getPartners().size()<=1) {
            nv.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    nodeOnClick(node);
                }
            });
        }else{
            nv.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    moreThanOnePartnerOnClick(node);
                }
            });
        }

        nv.iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                nodeOnLongClick(node);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        nv.setClickable(true);
        // The layout params double as absolute coordinates, with the margins as x and y.
        scroll.addView(nv, layoutParams);
        nodeViewArrayList.add(nv);
        ViewArrayList.add(nv);

        // Indicators use the unshifted position, so they stay aligned with the cell rather than
        // the enlarged view.
        addMoreThanOnePartnerIndicator(node, position);
        addCornerIndicator(node, position);
    }

    /**
     * Like addNode but for the logged-in person. It also hands the node, short name and photo URL
     * to DataHolder. The view is 15 px larger, or 30 px when it is also the focal node, and the
     * focal offset is 5 dp left and 3 dp up. It is not put in nodeViewArrayList.
     */
    public void addUserNode( final TreeNode node, Point position, int viewId ){
        TNfull.add(node);
        nvu = new NodeViewUser(this);
        nvu.setId(viewId);
        nodeArrayList.add(node);

        DataHolder.getInstance().setEdit_node(node);
        DataHolder.getInstance().setNome_usuario(node.getMember().getShortName());
        DataHolder.getInstance().setFoto_usuario(node.getMember().getPhotoUrl());

        int cellSize = kCellSize+15;
        int nodeSize = kNodeSize+15;
        if(node.getMember().getObjectID().equals(treeID)){
            cellSize+=15;
            nodeSize+=15;
            nvu.initNodeWithBigImageUrl( node.getMember().getPhotoUrl(), node.getMember().getShortName(), node.getMember().getGender() );
        }else{
            nvu.initNodeWithImageUrl( node.getMember().getPhotoUrl(), node.getMember().getShortName(), node.getMember().getGender() );
        }



        int leftMargin = (cellSize - nodeSize) / 2;
        int topMargin = (cellSize - nodeSize) / 2;
        if(node.getMember().getObjectID().equals(treeID)){
            leftMargin -= Utils.dpToPx(this, 5);
            topMargin -= Utils.dpToPx(this, 3);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nodeSize,nodeSize);
        layoutParams.setMargins(position.x + leftMargin, position.y + topMargin, 0, 0);

        if(node.getPartners().size()<=1) {
            nvu.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    nodeOnClick(node);
                }
            });
        }else{
            nvu.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    moreThanOnePartnerOnClick(node);
                }
            });
        }

        nvu.iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                nodeOnLongClick(node);
                return true;
            }
        });

        nvu.setClickable(true);
        scroll.addView(nvu, layoutParams);
        // Still added to ViewArrayList, so it is raised above the lines like the other nodes.
        ViewArrayList.add(nvu);

        addMoreThanOnePartnerIndicator(node, position);
        addCornerIndicator(node, position);
    }

    /**
     * A 20 dp "mais" icon 5 dp right of and 5 dp above the cell corner, shown only for nodes with
     * more than one partner.
     */
    public void addMoreThanOnePartnerIndicator(TreeNode node,Point position){
        if(node.getPartners().size()>1){
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.mais);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dpToPx(activity,20),Utils.dpToPx(activity,20));
            lp.setMargins(position.x + Utils.dpToPx(activity,5),position.y - Utils.dpToPx(activity,5),0,0);
            scroll.addView(iv, lp);
            ViewArrayList.add(iv);
        }
    }

    /**
     * A 20 dp "trespontos" icon for nodes whose isCorner is true, placed kPhotoSize plus 8 dp from
     * the cell's left edge.
     */
    public void addCornerIndicator(TreeNode node,Point position){
        if(node.isCorner()){
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.trespontos);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dpToPx(activity,20),Utils.dpToPx(activity,20));
            lp.setMargins(position.x + kPhotoSize + Utils.dpToPx(activity,8),position.y - Utils.dpToPx(activity,5),0,0);
            scroll.addView(iv, lp);
            ViewArrayList.add(iv);
        }
    }

    /**
     * Adds one SampleView built from the two end points straight into the layout. Vertical
     * segments have their start moved down and their end moved up by 1 dp; horizontal ones are
     * used as given. The view is not put in ViewArrayList, so the extras loaders raise nodes above
     * it.
     */
    public void drawLineStartingAt(Point startingPoint, Point endingPoint, String option){
        int startX = startingPoint.x;
        int startY = startingPoint.y;
        int endX = endingPoint.x;
        int endY = endingPoint.y;

        if(option.equals("FTDrawLineOptionVertical")){
            endY -= Utils.dpToPx(activity, 1);
            startY += Utils.dpToPx(activity, 1);
        }

        View sampleView = new SampleView(this,startX,startY,endX,endY);
        scroll.addView(sampleView);
    }

    /**
     * Elbow connector from an upper cell to a lower cell. Both ends move to the cell centre and
     * the photo centre height. The line runs half a cell right, down 0.75 cells, across to above
     * the lower cell and down into it. Worked with upper (0,120) and lower (480,480): 120,174 →
     * 240,174 → 240,354 → 600,354 → 600,534. The 1 dp and 2 dp offsets make adjacent segments
     * overlap at the joints.
     */
    public void drawLineBetweenUpperPosition(Point upperPosition,Point lowerPosition){
        Point upPos = new Point(upperPosition.x + kCellSize / 2, upperPosition.y + (kPhotoSize + kCellSize - kNodeSize) / 2);
        Point lowerPos  = new Point(lowerPosition.x + kCellSize / 2, lowerPosition.y + (kPhotoSize + kCellSize - kNodeSize) / 2);
        Point midUpPos = new Point(upPos.x + kCellSize / 2, upPos.y);
        Point midPos = new Point(midUpPos.x, (int) (upPos.y + 0.75 * kCellSize));
        Point midLowPos = new Point(lowerPosition.x + kCellSize / 2, midPos.y);

        drawLineStartingAt(upPos, new Point(midUpPos.x + Utils.dpToPx(activity, 1), midUpPos.y), "FTDrawLineOptionHorizontal");
        drawLineStartingAt(midUpPos, new Point(midPos.x, midPos.y + Utils.dpToPx(activity, 2)), "FTDrawLineOptionVertical");
        drawLineStartingAt(new Point(midPos.x + Utils.dpToPx(activity, 1), midPos.y), new Point(midLowPos.x - Utils.dpToPx(activity, 1), midLowPos.y), "FTDrawLineOptionHorizontal");
        drawLineStartingAt(new Point(midLowPos.x, midLowPos.y - Utils.dpToPx(activity, 2)), lowerPos, "FTDrawLineOptionVertical");
    }

    /**
     * Moves both points to their cells' centres at photo centre height and joins them with one
     * horizontal line.
     */
    public void drawHorizontalLineBetweenPosition(Point position1,Point position2){
        Point adjPos1 = new Point(position1.x + kCellSize / 2, position1.y + (kPhotoSize + kCellSize - kNodeSize) / 2);
        Point adjPos2 = new Point(position2.x + kCellSize / 2, position2.y + (kPhotoSize + kCellSize - kNodeSize) / 2);
        drawLineStartingAt(adjPos1, adjPos2, "FTDrawLineOptionHorizontal");
    }

    /**
     * Called however the sheet closes, so the back handlers stop treating it as open.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean b) {
        sheetShowing = false;
    }

    /**
     * Button 0 opens the profile from the fields that moreThanOnePartnerOnClick stored. Any other
     * button opens EscolherConjuge for that person within the current tree.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int i) {
        if(i==0){
            Intent i2 = new Intent(this, Perfil.class);
            i2.putExtra("firstName", firstName);
            i2.putExtra("nomeCompleto", nomeCompleto);
            i2.putExtra("userID", userID);
            i2.putExtra("photoUrl", photoUrl);
            i2.putExtra("idade", idade);
            i2.putExtra("local", local);
            i2.putExtra("residencia", residencia);
            i2.putExtra("genero", genero);
            i2.putExtra("email", email);
            i2.putExtra("uid", uid);
            i2.putExtra("numberParents", numberParents);
            startActivity(i2);
        }else {
            // Sends the current tree ID and the pressed person's object ID.
            Intent i2 = new Intent(this, EscolherConjuge.class);
            i2.putExtra("treeID", treeID);
            i2.putExtra("personID", partnerPersonID);
            startActivity(i2);
        }
    }




}
