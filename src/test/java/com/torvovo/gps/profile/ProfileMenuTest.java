/*
 * Exercises the user-center tab and the settings, location-setting and web screens against the
 * stub server, checking which activity each entry starts and which extras it carries. The helpers
 * row, idle and text are static so that ContactsPaymentTest reuses them. row forces a measure and
 * layout at a fixed 1080 by 4000 pixels so that view holders exist, and idle advances the paused
 * main looper. Started activities are read through waitForStarted and nextStarted from
 * AppTestBase, in the order the clicks happened. The After hook clears sticky EventBus events so
 * that a sticky post in one test cannot reach the next.
 */
package com.torvovo.gps.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvovo.gps.*;
import com.torvovo.gps.model.*;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.ui.*;
import com.torvovo.gps.ui.Login.LoginActivity;
import com.torvovo.gps.ui.UserCenter.*;
import com.torvovo.gps.ui.UserCenter.Contacts.ContactsActivity;
import com.torvovo.gps.ui.UserCenter.MyRemindCoordinate.RemindCoordinateListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;

import unnamed.UserCenterFragment;

public class ProfileMenuTest extends AppTestBase {
    /**
     * Phone number of the signed-in stub user; ContactsPaymentTest imports it statically as well.
     */
    static final String ME = "13800000001";

    @After
    public void dropSticky() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * RecyclerView creates view holders only during layout, so the view is measured and laid out
     * first; a 4000 pixel height keeps every row used here within the laid-out area.
     */
    static View row(RecyclerView rv, int i) {
        int exact = View.MeasureSpec.EXACTLY;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, exact), View.MeasureSpec.makeMeasureSpec(4000, exact));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Advances the main looper clock by ms and runs what falls due; 0 runs only the tasks already
     * due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Signs in, opens the main screen, switches to the user tab (index 3) and waits for the nine
     * menu rows.
     */
    UserCenterFragment openUserCenter() {
        signIn(ME);
        FindMainActivity main = Robolectric.buildActivity(FindMainActivity.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        assertEquals(3, main.currentTab);
        UserCenterFragment f = (UserCenterFragment) main.fragments[3];
        waitFor("menu", () -> f.adapter != null && f.adapter.getItemCount() == 9);
        return f;
    }

    /**
     * Turns on the spinner and calls the listener stored in SwipeRefreshLayout's private mListener
     * field by reflection, the same call a user pull makes; this relies on that field name inside
     * the library.
     */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(layout)).onRefresh();
    }

    @Test
    public void failedFirstLoadStillLetsPullToRefreshLoadTheMenu() throws Exception {
        // Nothing listens on port 1 of localhost, so the first load fails and leaves an empty
        // adapter.
        System.setProperty("gps.server", "http://127.0.0.1:1"); // nothing answers there
        signIn(ME);
        FindMainActivity main = Robolectric.buildActivity(FindMainActivity.class).setup().get();
        UserCenterFragment f = (UserCenterFragment) main.fragments[3];
        waitFor("failed load", () -> f.adapter != null);
        assertEquals(0, f.adapter.getItemCount());
        // The pull is expected to use the restored server address and load the full menu.
        System.setProperty("gps.server", server.url());
        pull(f.refreshLayout);
        waitFor("menu", () -> f.adapter.getItemCount() == 9);
    }

    /** The next WebActivity started, checked for its URL. */
    Intent web(String url) {
        Intent i = waitForStarted(WebActivity.class);
        assertEquals(url, i.getStringExtra("URL"));
        return i;
    }

    @Test
    public void userCenterShowsHeaderAndRoutesEveryEntry() {
        UserCenterFragment f = openUserCenter();
        RecyclerView rv = f.recyclerView;
        assertEquals("张伟", f.nickname_text.getText().toString());
        assertEquals(ME, f.phone_text.getText().toString());
        // The seeded user is not a member.
        assertEquals("未开通会员", text(row(rv, 0), R.id.tv_vip));
        // Menu positions are 0 membership, 1 reminders, 2 friend permissions, 3 contacts, 4 guide,
        // 5 share, 6 service terms, 7 settings and 8 location settings.
        row(rv, 0).performClick();
        waitForStarted(UnlockActivity.class);
        row(rv, 2).performClick();
        waitForStarted(FriendsPermissionActivity.class);
        row(rv, 3).performClick();
        waitForStarted(ContactsActivity.class);
        row(rv, 4).performClick();
        // The guide opens at text zoom 100.
        assertEquals(100, web("https://help.example/html/user_guide.html").getIntExtra("textZoom", 0));
        row(rv, 6).performClick();
        assertEquals("服务协议", web("https://help.example/html/user_service.html").getStringExtra("title"));
        row(rv, 7).performClick();
        waitForStarted(SettingsActivity.class);
        row(rv, 8).performClick();
        waitForStarted(LocationSettingActivity.class);
        // Share is checked last: the loop below takes started intents one by one until it finds a
        // chooser, and would also consume any intent still waiting from earlier clicks.
        row(rv, 5).performClick();
        Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda hand back the intent it matched.
        waitFor("share chooser", () -> (chooser[0] = nextStarted()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        String shared = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("张伟邀请你一起使用家人定位，互相关心彼此安全，下载地址：https://gpstrack.example/share?"));
        assertTrue(shared, shared.endsWith("&from=a1b2c3d4e5f60001"));
    }

    @Test
    public void remindListIsGatedByMembershipAndRefreshesPickUpChanges() throws Exception {
        UserCenterFragment f = openUserCenter();
        // A non-member gets a toast and is sent to the unlock screen instead of the reminder list.
        row(f.recyclerView, 1).performClick();
        assertEquals("开通会员后才能使用位置提醒", ShadowToast.getTextOfLatestToast());
        waitForStarted(UnlockActivity.class);
        // the sticky event reloads the user: now a member
        server.makeMember(ME, 1, System.currentTimeMillis() / 1000 + 86400);
        EventBus.getDefault().postSticky(new MessageEvent("eb_load_user_info"));
        // Only the start of the expiry text is compared, so the exact date and time format is not
        // pinned.
        waitFor("member row", () -> text(row(f.recyclerView, 0), R.id.tv_vip).startsWith("会员有效期至 20"));
        row(f.recyclerView, 1).performClick();
        waitForStarted(RemindCoordinateListActivity.class);
        // pull-to-refresh: a cleared nickname shows the no-name text
        server.users.get(ME).put("nickname", "");
        pull(f.refreshLayout);
        waitFor("no-name text", () -> "未设置昵称".equals(f.nickname_text.getText().toString()));
        // The refresh must also turn off the spinner that pull turned on.
        assertFalse(f.refreshLayout.isRefreshing());
    }

    SettingsActivity openSettings() {
        signIn(ME);
        // the tap rule measures uptime: start well after boot, as on a device
        idle(10000);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void settingsPagesLogoffAndBuildString() {
        SettingsActivity a = openSettings();
        RecyclerView rv = a.findViewById(R.id.my_item_recycler_view);
        row(rv, 0).performClick();
        assertEquals("隐私政策", web("https://service.example/html/user_protocal.html").getStringExtra("title"));
        row(rv, 1).performClick();
        web("https://service.example/html/privacy_agreement.html");
        TextView version = a.findViewById(R.id.version_text);
        String before = version.getText().toString();
        // Five taps 300 ms apart are too slow to count.
        for (int i = 0; i < 5; i++) { // slow taps (300 ms apart) do not count
            version.performClick();
            idle(300);
        }
        // The 2 s pause keeps the slow taps from combining with the fast series that follows.
        idle(2000);
        // Four quick taps leave the text unchanged; the fifth replaces it with the build string.
        for (int i = 0; i < 4; i++) version.performClick();
        assertEquals(before, version.getText().toString());
        version.performClick();
        assertTrue(version.getText().toString(), version.getText().toString().endsWith("_android33_0(2020/12/25 16:54:00)"));
        row(rv, 2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = waitForStarted(LoginActivity.class);
        // The login screen must be started with FLAG_ACTIVITY_CLEAR_TASK set.
        assertNotEquals(0, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Logoff revokes the token on the server and clears the local session.
        assertNull("server token revoked", server.tokenOf(ME));
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void logoffEndsSessionWhateverTheAnswer() {
        // cancel keeps the session; confirm with a token the server refuses still ends it
        SettingsActivity a = openSettings();
        RecyclerView rv = a.findViewById(R.id.my_item_recycler_view);
        row(rv, 2).performClick();
        // Cancelling the dialog keeps the user signed in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(UserManager.getInstance().isLogin());
        // The server does not know this token, so the logoff request fails, yet the local session
        // must still end.
        UserManager.getInstance().setToken("revoked");
        row(rv, 2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStarted(LoginActivity.class);
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void locationSettingsRequestsExemptionAndOpensSystemSettings() {
        LocationSettingActivity a = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        a.batteryButton.performClick();
        // Without the exemption, the battery button asks the system to exempt this package.
        Intent i = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, i.getAction());
        assertEquals("package:" + a.getPackageName(), i.getDataString());
        a.settingsButton.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        // Once the package is exempt, the button shows a toast and starts nothing.
        shadowOf(a.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(a.getPackageName(), true);
        a.batteryButton.performClick();
        assertEquals("成功开启", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void webPageShowsUrlTitleZoomAndBackStepsThroughHistory() {
        // The URL, title and textZoom extras set the title view, the loaded page and the WebView
        // text zoom.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("URL", "https://help.example/a.html").putExtra("title", "指南").putExtra("textZoom", 180);
        WebActivity a = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        assertEquals("指南", a.titleView.getText().toString());
        assertEquals("https://help.example/a.html", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(180, a.webView.getSettings().getTextZoom());
        // a followed link: two pages in the history
        shadowOf(a.webView).pushEntryToHistory("https://help.example/a.html");
        shadowOf(a.webView).pushEntryToHistory("https://help.example/b.html");
        // The first back steps back in the WebView history and keeps the screen open; the second,
        // with no earlier page, finishes the activity.
        back(a);
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    /**
     * Sends a full down and up pair so that a handler on either key action sees the press.
     */
    static void back(WebActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
