package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.parse.ParseUser;

/**
 * Asks before logging out. Leaving also clears the saved login and the cached tree and partners,
 * which belong to the user who leaves.
 */
public class Logout extends Activity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_logout);
    }

    public void sair(View view) {
        ParseUser.logOut();

        getSharedPreferences("Login", MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("HMfamilyUser", MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("HMpartners", MODE_PRIVATE).edit().clear().commit();

        // Clearing the task also removes the tree screens, which need a current user.
        Intent intent = new Intent(Logout.this, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void cancelar(View view) {
        finish();
    }
}
