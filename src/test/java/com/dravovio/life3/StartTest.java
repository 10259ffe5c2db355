/*
 * Starts the app from its launcher activity with no saved login, expects the tips screen with a
 * five-page pager, then checks that tapping Entrar starts Login.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends Host {

    @Test
    public void withoutSavedLoginTheSplashShowsTheTipsAndEntrarOpensLogin() throws Exception {
        Activity front = Start.launch();
        assertTrue(front instanceof TipsScreen);
        assertEquals(5, ((ViewPager) front.findViewById(R.id.fragment_container)).getAdapter().getCount());

        front.findViewById(R.id.btnEntrar).performClick();
        assertTrue(next(front) instanceof Login);
    }
}
