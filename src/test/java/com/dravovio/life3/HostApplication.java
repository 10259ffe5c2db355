package com.dravovio.life3;

import android.content.pm.PackageManager;

import org.robolectric.Robolectric;

import host.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the host installs it (robolectric.properties names this class): before
 * Life3Application starts Parse, the phone grants the permissions that the manifest asks for
 * and its media store (the stand-in in stubs/) answers.
 */
public class HostApplication extends Life3Application {

    @Override
    public void onCreate() {
        try {
            shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        super.onCreate();
    }
}
