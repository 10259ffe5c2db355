package com.dravovio.life3.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravovio.life3.Foto;
import com.dravovio.life3.R;
import com.dravovio.life3.SplashScreen;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When a push notification is opened, this either opens Foto with ids from the payload or falls
 * back to SplashScreen.
 */
public class NotificationsReceiver extends ParsePushBroadcastReceiver {
    String pid;
    String oid;
    String uid;
    String userID;
    String nomeUsuario;

    @Override
    public Bitmap getLargeIcon(Context context, Intent intent) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.push_icon);
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {
        String pushData = intent.getExtras().getString("com.parse.Data");
        try {
            // getString throws JSONException on a missing pid, oid or uid. Fields read before the
            // failure keep their new values, and the rest, including the getName lookup, are
            // skipped. userID (absent for an album owner without an account) and nomeUsuario may be
            // missing: they are then null.
            JSONObject json = new JSONObject(pushData);
            pid = json.getString("pid");
            oid = json.getString("oid");
            uid = json.getString("uid");
            userID = json.optString("userID", null);
            nomeUsuario = json.optString("nomeUsuario", null);
            SharedPreferences prefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
            String loginID = prefs.getString("personID", null);
            // The lookup runs in the background; the screen opens without waiting for it.
            getName(loginID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a pid or a logged-in user, the app opens the splash screen instead of a photo.
        if (pid == null || pid.equals("") || ParseUser.getCurrentUser() == null) {
            Intent i = new Intent(context, SplashScreen.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }else {
            Intent i = new Intent(context, Foto.class);
            i.putExtra("pid", pid);
            i.putExtra("oid",oid);
            i.putExtra("uid",uid);
            i.putExtra("userID",userID);
            i.putExtra("notification",true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * The parameter shadows the pid field; the caller passes the saved personID.
     */
    public void getName(String pid) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");

        query.whereEqualTo("objectId", pid);

        // getFirst fails with a ParseException when nothing matches, and in that case the
        // DataHolder user fields stay unchanged.
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject pessoa, ParseException e) {
                if (e == null) {
                    DataHolder.getInstance().setNome_usuario(pessoa.getString("Name"));
                    DataHolder.getInstance().setFoto_usuario(pessoa.getString("ProfilePhotoUrl"));
                } else {
                    e.printStackTrace();
                }
            }
        });
    }
}
