package com.dravovio.life3;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

/**
 * Initialises Parse before any screen or the push receiver runs. The app id, client key and
 * server URL are settings in res/values/parse.xml.
 */
public class Life3Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        // Registers this device, so pushes can target its installation.
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
