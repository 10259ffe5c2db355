/*
 * Decides which screen follows the launch. If credentials are saved in the Login preferences, a
 * background Parse login runs: on success it opens TreeViewController and re-saves the credentials
 * through Utils.saveLogin, and on failure it shows a toast and opens Login. With no saved login,
 * the splash waits two seconds and opens TipsScreen. The splash finishes itself in every path, so
 * pressing back does not return to it.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravovio.life3.Utils.Utils;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {

    ProgressBar loader;
    Activity activity;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);

        loader = (ProgressBar) findViewById(R.id.loader);
        // The spinner is tinted white and kept fully transparent, and each login outcome sets its
        // alpha back to zero before leaving.
        loader.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        loader.setAlpha(0.0f);
        activity = this;

        Utils.initializeImageLoader(this);
        autoLoginOrIntent();
    }

    public void autoLoginOrIntent(){
        String login = getSharedPreferences("Login", MODE_PRIVATE).getString("login", null);
        String senha = getSharedPreferences("Login", MODE_PRIVATE).getString("password", null);
        // A null or empty login goes to the tips flow. The password is passed on exactly as read,
        // even when it is null.
        if (login != null && !login.equals("")) {
            entrar(login, senha);
        }
        else{
            final Timer timer = new Timer();
            // The TimerTask runs on the Timer's own thread after 2000 ms, and cancel ends that
            // thread so the one-shot timer does not linger.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(SplashScreen.this, TipsScreen.class);
                    startActivity(intent);
                }
            }, 2000);
        }
    }

    public void entrar(final String login, final String password) {

        ParseUser.logInInBackground(login, password,
                new LogInCallback() {
                    @Override
                    public void done (ParseUser user, ParseException e) {
                        // Success needs both no exception and a non-null user. In any other case e
                        // is logged, possibly as null, and the user is sent to Login.
                        if (e == null && user != null) {
                            Log.d("LOGIN", "SUCESSO");

                            Intent i = new Intent(SplashScreen.this, TreeViewController.class);
                            loader.setAlpha(0.0f);
                            startActivity(i);
                            finish();
                            Utils.saveLogin(SplashScreen.this, login, password, user);
                        } else {
                            Log.d("LOGIN", "ERRO: " + e);
                            Toast.makeText(activity, getString(R.string.auto_login_error), Toast.LENGTH_SHORT).show();
                            loader.setAlpha(0.0f);
                            finish();
                            Intent intent = new Intent();
                            intent.setClass(SplashScreen.this, Login.class);
                            startActivity(intent);
                        }
                    }
                });
    }
}
