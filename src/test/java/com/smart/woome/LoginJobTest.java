package com.smart.woome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.smart.woome.activity.GuideActivity;
import com.smart.woome.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /** A new user logs in by phone and a verification code, and lands on the first-run guide. */
    @Test
    public void phoneLoginWithTheSentCodeLogsInAndOpensTheGuide() {
        Activity guide = AppHost.login("9812345670");
        assertTrue(guide instanceof GuideActivity);
        assertTrue(SharedPrefsUtil.getBooleanValue(guide, "isLogin", false));
        assertEquals(1L, SharedPrefsUtil.getLongValue(guide, "role_id", 0L));
    }
}
