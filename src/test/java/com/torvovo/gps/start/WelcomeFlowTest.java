package com.torvovo.gps.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torvovo.gps.AppTestBase;
import com.torvovo.gps.WelcomeActivity;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.ui.FindMainActivity;
import com.torvovo.gps.ui.Launch.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.PrefsHelper;

public class WelcomeFlowTest extends AppTestBase {

    @Test
    public void withoutTokenStoresDeviceIdReportsAndOpensLaunch() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStarted(LaunchActivity.class);
        assertFalse(PrefsHelper.getInstance().getString("sp_smid", "").isEmpty());
        assertEquals(1, server.reports.size());
    }

    @Test
    public void withTokenOpensMainScreen() {
        signIn("13800000001");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStarted(FindMainActivity.class);
    }
}
