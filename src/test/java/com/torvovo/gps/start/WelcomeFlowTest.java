/*
 * Robolectric tests of WelcomeActivity's routing and device-id handling. Without a token it opens
 * LaunchActivity, and with a signed-in user it opens FindMainActivity. In every case the server
 * must record exactly one report. The device id is read from the SharedPreferences file "shuzilm"
 * and compared with sp_smid in PrefsHelper.
 */
package com.torvovo.gps.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.torvovo.gps.AppTestBase;
import com.torvovo.gps.WelcomeActivity;
import com.torvovo.gps.ui.FindMainActivity;
import com.torvovo.gps.ui.Launch.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.PrefsHelper;

public class WelcomeFlowTest extends AppTestBase {
    /**
     * Returns the id stored under "id" in "shuzilm", or null if none was ever stored.
     */
    static String deviceIdService() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("shuzilm", Context.MODE_PRIVATE).getString("id", null);
    }

    @Test
    public void withoutTokenStoresDeviceIdReportsAndOpensLaunch() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStarted(LaunchActivity.class);
        assertEquals(deviceIdService(), PrefsHelper.getInstance().getString("sp_smid", ""));
        assertEquals(1, server.reports.size());
    }

    @Test
    public void unusableDeviceIdIsNotStoredButReportAndLaunchFollow() {
        // the SDK answers the text "null"
        RuntimeEnvironment.getApplication().getSharedPreferences("shuzilm", Context.MODE_PRIVATE).edit().putString("id", "null").commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStarted(LaunchActivity.class);
        // The text "null" must not be copied into sp_smid, which stays at the "" default.
        assertEquals("", PrefsHelper.getInstance().getString("sp_smid", ""));
        assertEquals(1, server.reports.size());
    }

    @Test
    public void withStoredIdAndTokenReportsWithoutAskingAndOpensMainScreen() {
        // With sp_smid already set, the id is not requested again. The device-id SDK used in these
        // tests would store one in "shuzilm" if asked, so the final null check shows no request
        // was made.
        PrefsHelper.getInstance().putString("sp_smid", "stored-id");
        signIn("13800000001");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStarted(FindMainActivity.class);
        assertEquals(1, server.reports.size());
        assertNull(deviceIdService());
    }
}
