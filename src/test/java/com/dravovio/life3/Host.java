package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseReset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
}
