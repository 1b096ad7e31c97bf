package com.smart.woome;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.smart.woome.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start, as the README's start command runs it: the launcher intent, then what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensLoginWhenNobodyIsLoggedIn() {
        Activity login = AppHost.next(AppHost.launch());
        System.out.println("== " + login.getClass().getSimpleName() + " ==\n" + AppHost.screen(login));
        assertTrue(login instanceof LoginActivity);
    }
}
