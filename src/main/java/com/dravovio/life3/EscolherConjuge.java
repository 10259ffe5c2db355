/*
 * Shows one person with their partners in a circle around them, and lets the user pick one. On a
 * background thread it loads the central Person into user and each partner from PartnerRelation
 * rows into partners. It then draws on the UI thread: a line and a node for each partner, plus a
 * centre node, with the current user's own Person drawn as a larger node. Tapping a node stores
 * the chosen partner in a saved HashMap under the central person's id, then opens
 * TreeViewController with the same treeID.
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dravovio.life3.CustomViews.NodeView;
import com.dravovio.life3.CustomViews.NodeViewUser;
import com.dravovio.life3.CustomViews.SampleView;
import com.dravovio.life3.CustomViews.TwoDScrollView;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyMember;
import com.dravovio.life3.Tipos.TiposTreeView.TreeNode;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EscolherConjuge extends ActionBarActivity {
    Activity activity;
    /**
     * Pixel sizes for a layout cell, a photo and a node, computed once in onCreate from dp values.
     */
    public int kCellSize;
    public int kPhotoSize;
    public int kNodeSize;

    TwoDScrollView twoD;
    RelativeLayout scroll;
    String treeID;

    /**
     * Scales by screen density and truncates. For example, at density 2.0, 70 dp gives 140 px, and
     * at 1.5, 37 dp gives 55 px.
     */
    public int dpToPx(int dp){
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_escolher_conjuge);

        Utils.initializeImageLoader(this);
        Utils.setActionBar(this, "");

        kCellSize = dpToPx(70);
        // The cell size is also stored in the shared DataHolder singleton.
        DataHolder.getInstance().setkCellSize(kCellSize);
        kPhotoSize = dpToPx(37);
        kNodeSize = dpToPx(80);

        scroll = (RelativeLayout) findViewById(R.id.item);
        twoD = (TwoDScrollView) findViewById(R.id.scroll);
        // WRAP_CONTENT lets the container grow to enclose nodes placed by margins, so
        // TwoDScrollView can scroll to all of them.
        scroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        final String personID = getIntent().getStringExtra("personID");
        treeID = getIntent().getStringExtra("treeID");

        // The queries block, so they run off the main thread. The central person must be loaded
        // first, because getPartners draws once its partners are loaded and reads user.
        new Thread(new Runnable() {
            public void run() {
                getPerson(personID, "user");
                getPartners(personID);
            }
        }).start();
    }

    /**
     * Every node view of both kinds, kept so that getPartners can raise them above the lines.
     */
    ArrayList<View> ViewArrayList = new ArrayList<View>();
    ArrayList<NodeView> nodeViewArrayList = new ArrayList<NodeView>();
    ArrayList<TreeNode> nodeArrayList = new ArrayList<TreeNode>();
    ArrayList<FamilyMember> partners = new ArrayList<FamilyMember>();

    /**
     * Uses blocking find(), so it must run off the main thread. It follows only relations in which
     * this person is partner1ID.
     */
    public void getPartners(String oid){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("PartnerRelation");
        query.whereEqualTo("partner1ID", oid);
        List<ParseObject> relations = null;
        try {
            relations = query.find();
        } catch (ParseException e) {
            // On failure relations stays null, so no partners are loaded, but the centre node is
            // still drawn.
            e.printStackTrace();
        }

        if(relations != null){
            for(int i = 0; i < relations.size(); i++){
                // Each call is another blocking query, run one after another, and each success
                // appends to partners.
                getPerson(relations.get(i).getString("partner2ID"), "partner");
            }
        }

        Log.d("PARTNERS", partners.toString());

        // The views are drawn on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                drawPartners();

                // Lines and nodes are added alternately, so each line would otherwise cover
                // earlier nodes. Raising every node in turn puts all nodes above all lines.
                for(int i = 0; i < ViewArrayList.size(); i++){
                    scroll.bringChildToFront(ViewArrayList.get(i));
                }
            }
        });
    }

    /**
     * Stays an empty FamilyMember until getPerson with "user" replaces it.
     */
    FamilyMember user = new FamilyMember();

    /**
     * Loads one Person with a blocking getFirst() and turns it into a FamilyMember. If the query
     * fails, nothing is added or replaced.
     */
    public void getPerson(String oid, String option){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
        query.whereEqualTo("objectId", oid);
        ParseObject person = null;
        try {
            person = query.getFirst();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(person != null) {
            String shortName = person.getString("Name");
            String lastName = person.getString("Lastname");
            String fullName = shortName + " " + lastName;
            String objectID = person.getObjectId();
            String userID = person.getString("userID");
            String gender = "";
            String photoUrl = person.getString("ProfilePhotoUrl");
            String localDeNascimento = "";
            String email = "";
            // nascimento is never filled, so getAgeFromDate always gets an empty string here.
            String nascimento = "";

            // Gender, LocalOfBirth and Email default to "" when absent. Name, Lastname, userID and
            // the photo URL are used as returned.
            if(person.getString("Gender") != null){
                gender = person.getString("Gender");
            }

            if(person.getString("LocalOfBirth") != null){
                localDeNascimento = person.getString("LocalOfBirth");
            }

            if(person.getString("Email") != null){
                email = person.getString("Email");
            }

            FamilyMember fm = new FamilyMember(gender, shortName, lastName, fullName, objectID, userID, email, photoUrl, Utils.getAgeFromDate(nascimento), localDeNascimento);

            // "partner" appends to the list, and any other option replaces user.
            if (option.equals("partner")) {
                partners.add(fm);
            } else {
                user = fm;
            }
        }
    }

    public void drawPartners(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;


        // The centre is mid-screen, lifted by 20 dp. On a 1080x1920 screen at density 3, 40 dp is
        // 120 px, so the centre is (540, 900).
        Point startPosition = new Point(width / 2, (height - dpToPx(40)) / 2);
        drawNode(partners, startPosition);
    }

    public void drawNode(ArrayList<FamilyMember> partners, Point startPosition){
        // Partners sit on a circle whose radius is two cells, spaced theta degrees apart starting
        // at 0 (to the right). Screen y grows downward, so 90 degrees is below the centre. With
        // four partners, theta is 90 and they land right, below, left and above. With none, only
        // the centre is drawn.
        double r = kCellSize * 2;
        double alpha = 0;
        double theta = partners.isEmpty() ? 0 : 360 / partners.size();

        for(int i = 0; i < partners.size(); i++){
            //add node
            double alphaRad = Math.toRadians(alpha);
            alpha += theta;

            // The end of the line lies r pixels from the centre at angle alpha. At density 2, r is
            // 280, so the first partner (alpha 0) from the centre (540, 900) lands at (820, 900).
            Point partnerLine = new Point( (int) (startPosition.x + (Math.cos(alphaRad) * r)), (int) (startPosition.y + (Math.sin(alphaRad) * r)));
            // Shifts left by half a cell and up by half a photo to get the node's top-left corner.
            Point partnerPosition = new Point(partnerLine.x - (kCellSize / 2), partnerLine.y - (kPhotoSize / 2));

            drawLineStartingAt(startPosition, partnerLine);

            // A partner who is the logged-in user's own Person, matched on PersonID, gets the
            // larger NodeViewUser.
            if(partners.get(i).getObjectID().equals(ParseUser.getCurrentUser().getString("PersonID"))){
                addUserNode(partners.get(i), partnerPosition);
            } else {
                addNode(partners.get(i), partnerPosition);
            }

        }

        //add user node
        if(user.getObjectID().equals(ParseUser.getCurrentUser().getString("PersonID"))){
            addUserNode(user, new Point(startPosition.x - (kCellSize / 2), startPosition.y - (kPhotoSize / 2)));
        } else {
            addNode(user, new Point(startPosition.x - (kCellSize / 2), startPosition.y - (kPhotoSize / 2)));
        }
    }

    public void addNode(final FamilyMember partner, Point position){
        final NodeView nv = new NodeView(this);
        nv.initNodeWithImageUrl(partner.getPhotoUrl(), partner.getShortName(), partner.getGender());
        // Centres the node on its cell. At density 2 the cell is 140 and the node 160, so the
        // margin is -10 px, shifting the node up and left.
        int leftMargin = (kCellSize - kNodeSize) / 2;
        int topMargin = (kCellSize - kNodeSize) / 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(kNodeSize, kNodeSize);
        layoutParams.setMargins(position.x + leftMargin, position.y + topMargin, 0, 0);
        scroll.addView(nv, layoutParams);
        // Only plain NodeViews go into this list, while both kinds go into ViewArrayList.
        nodeViewArrayList.add(nv);
        ViewArrayList.add(nv);
        nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nodeOnClick(partner);
            }
        });
    }

    public void addUserNode(final FamilyMember partner, Point position){
        final NodeViewUser nvu = new NodeViewUser(this);

        // Both sizes grow by 15 px, so the margin offset matches addNode, but the view is 15 px
        // wider and taller.
        int kNodeSizeUser = kNodeSize + 15;
        int kCellSizeUser = kCellSize + 15;
        nvu.initNodeWithImageUrl(partner.getPhotoUrl(), partner.getShortName(), partner.getGender());
        int leftMargin = (kCellSizeUser - kNodeSizeUser) / 2;
        int topMargin = (kCellSizeUser - kNodeSizeUser) / 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(kNodeSizeUser, kNodeSizeUser);
        layoutParams.setMargins(position.x + leftMargin, position.y + topMargin, 0, 0);
        scroll.addView(nvu, layoutParams);
        ViewArrayList.add(nvu);
        nvu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nodeOnClick(partner);
            }
        });
    }

    /**
     * Reads the stored map, or starts a new one when there is none. It maps the central person's
     * id to the tapped person's id, replacing any earlier choice, saves the map and opens the
     * tree. Tapping the centre node maps the person to themselves.
     */
    public void nodeOnClick(FamilyMember partner){
        if(Utils.getHashMap(activity) != null) {
            HashMap<String, String> HMpartners = Utils.getHashMap(activity);
            HMpartners.put(user.getObjectID(), partner.getObjectID());
            Utils.saveHashMap(activity, HMpartners);
        } else {
            HashMap<String, String> HMpartners = new HashMap<>();
            HMpartners.put(user.getObjectID(), partner.getObjectID());
            Utils.saveHashMap(activity, HMpartners);
        }

        Intent i = new Intent(this, TreeViewController.class);
        i.putExtra("treeID", treeID);
        startActivity(i);
    }

    public void drawLineStartingAt(Point startingPoint, Point endingPoint){
        int startLineX = startingPoint.x;
        int startLineY = startingPoint.y;
        int endLineX = endingPoint.x;
        int endLineY = endingPoint.y;
        // The line is drawn between points in the scroll container's coordinates, and the view is
        // added without layout params.
        View sampleView = new SampleView(this, startLineX, startLineY, endLineX, endLineY);
        scroll.addView(sampleView);
    }


}
