package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseReset;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric is the app's host here: helpers to start the app's activities as the system would,
 * to let the Parse callbacks run, and to read or set the backend's rows (master key).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    static final String SERVER = System.getProperty("parse.server", "http://127.0.0.1:1337/parse/");

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /** Runs the main looper, where Parse's callbacks land, until cond holds (at most 30 s). */
    public static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that a asked for, with the Intent it gave. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null) throw new AssertionError(a.getClass().getSimpleName() + " started nothing");
        try {
            return start((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A REST call to the backend with the master key. */
    public static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "life3");
        c.setRequestProperty("X-Parse-Master-Key", "life3-master");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A row of class cls with the given column/value pairs; returns its objectId. */
    public static String create(String cls, Object... columns) throws Exception {
        JSONObject row = new JSONObject();
        for (int i = 0; i < columns.length; i += 2) row.put((String) columns[i], columns[i + 1]);
        return rest("POST", "classes/" + cls, row).getString("objectId");
    }

    public static JSONObject get(String cls, String objectId) throws Exception {
        return rest("GET", "classes/" + cls + "/" + objectId, null);
    }

    /** The rows of cls that match where, oldest first. */
    public static JSONArray find(String cls, JSONObject where) throws Exception {
        return rest("GET", "classes/" + cls + "?order=createdAt&where="
                + URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
    }

    /**
     * An account as sign-up leaves it: a _User (username and email the lower-cased e-mail) and its
     * Person linked both ways. Returns {e-mail, password, _User id, Person id}.
     */
    public static String[] account(String name) throws Exception {
        String email = unique(name.toLowerCase()) + "@example.com";
        String user = rest("POST", "users", new JSONObject().put("username", email)
                .put("password", "senha123").put("email", email)).getString("objectId");
        String person = create("Person", "Name", name, "Lastname", "Silva", "Gender", "Feminino",
                "DateOfBirth", "5/3/1990", "LocalOfBirth", "Recife", "LocalOfResidence", "Recife",
                "Email", email, "ProfilePhotoUrl", "notposted", "userID", user);
        rest("PUT", "users/" + user, new JSONObject().put("PersonID", person));
        return new String[]{email, "senha123", user, person};
    }

    /** Logs in as Login does: the current user, prefs Login with login, password and personID. */
    public static ParseUser logIn(String[] account) throws ParseException {
        ParseUser user = ParseUser.logIn(account[0], account[1]);
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Login", 0).edit()
                .putString("login", account[0]).putString("password", account[1])
                .putString("personID", user.getString("PersonID")).commit();
        return user;
    }
}
