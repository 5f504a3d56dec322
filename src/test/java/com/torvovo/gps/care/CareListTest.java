/*
 * Drives the main screen with a signed-in seed user against the local server. It covers the
 * care-list tab: rows, the placeholder for non-members, the special toggle, trace and call
 * buttons, search, and a reply with a bad signature. It also covers the map tab: the people list,
 * phone lookup with its menu, markers and map type. Each test first calls open or openMap, which
 * builds the activity, runs the location service the screen starts, and waits until the list holds
 * the expected rows. The waits idle the main looper, where replies are delivered.
 */
package com.torvovo.gps.care;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.torvovo.gps.*;
import com.torvovo.gps.R;
import com.torvovo.gps.model.*;
import com.torvovo.gps.server.LocationService;
import com.torvovo.gps.ui.*;
import com.torvovo.gps.ui.Login.LoginActivity;
import com.torvovo.gps.ui.Map.TraceActivity;
import com.torvovo.gps.ui.MyCarePeople.AddMyCarePeopleActivity;
import com.torvovo.gps.ui.UserCenter.UnlockActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;

import unnamed.*;

/** Care list (tab 0) and map (tab 2) of 13800000001, who cares for 李娜 (special) and 王芳. */
public class CareListTest extends AppTestBase {
    /**
     * Kept so that close can run the rest of the activity lifecycle after each test.
     */
    ActivityController<FindMainActivity> ctl;
    FindMainActivity main;
    MyCarePeopleFragment care;
    MapCareFragment map;

    /**
     * rows is how many list entries to wait for: three for a member, two for a non-member.
     */
    void open(boolean member, int rows) {
        // Membership is set on the server with an expiry one day ahead, in epoch seconds: the
        // current seconds plus 86400.
        if (member) server.makeMember("13800000001", 1, System.currentTimeMillis() / 1000 + 86400);
        signIn("13800000001");
        ctl = Robolectric.buildActivity(FindMainActivity.class).create();
        // the system runs the service the screen starts before the care list is asked for
        Robolectric.buildService(LocationService.class, shadowOf(ctl.get()).getNextStartedService()).create();
        // The lifecycle resumes only after the service has been created.
        ctl.start().postCreate(null).resume().visible();
        main = ctl.get();
        care = (MyCarePeopleFragment) main.fragments[0];
        map = main.mapCareFragment;
        // For members, the wait also needs the last row's position to be non-null, so that address
        // assertions do not race the position reply.
        waitFor("list", () -> care.filteredCarePeople.size() == rows && (!member || care.filteredCarePeople.get(rows - 1).getPosition() != null));
    }

    /**
     * Waits for four map list entries and three people, which the map tests read by index.
     */
    void openMap(boolean member) {
        open(member, member ? 3 : 2);
        main.findViewById(R.id.tab_map).performClick();
        waitFor("people, positions", () -> map.listItems.size() == 4 && map.friends.size() == 3);
    }

    @After
    public void close() {
        // ctl is null when a test failed before building the activity, or when the test never
        // opened the screen.
        if (ctl != null) ctl.pause().stop().destroy();
    }

    static View item(RecyclerView rv, int i) {
        // An exact 4000 by 4000 size makes the list bind enough rows.
        // findViewHolderForAdapterPosition returns null for any position left unbound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    View row(int i) {
        return item(care.recyclerView, i);
    }

    /**
     * Reads a TextView's text through the helper in TraceTest.
     */
    String text(int row, int id) {
        return TraceTest.text(row(row), id);
    }

    @Test
    public void memberSeesOwnFixThenFriendsWithAddresses() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2590);
        fix.setLongitude(120.1520);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        open(true, 3);
        // Row 0 is the user's own entry, and rows 1 and 2 are the two cared-for people.
        assertTrue(care.filteredCarePeople.get(0).getIsUser());
        assertEquals("浙江省杭州市西湖区北山街", text(0, R.id.tv_address));
        assertEquals("李娜", text(1, R.id.tv_nickname));
        assertEquals("电量 62%", text(1, R.id.tv_battery));
        assertEquals("浙江省杭州市上城区河坊街", text(1, R.id.tv_address));
        assertEquals("浙江省杭州市上城区市民街", text(2, R.id.tv_address));
        // Only the two friends are stored locally, not the user's own row. The try block closes
        // the cursor.
        try (Cursor c = SqliteUtil.getInstance(main).getReadableDatabase().rawQuery("SELECT phone FROM friends ORDER BY phone", null)) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void nonMemberPlaceholderAndRowButtonsOpenUnlock() {
        open(false, 2);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_unlock).getVisibility());
        row(1).performClick();
        waitForStarted(UnlockActivity.class);
        row(0).findViewById(R.id.btnTrace12).performClick();
        waitForStarted(UnlockActivity.class);
    }

    @Test
    public void specialToggleFlipsServerStateAndReloads() {
        open(true, 3);
        assertTrue(care.myCarePeople.get(1).getSpecial());
        row(1).findViewById(R.id.lnCareSpecial).performClick();
        // The wait also needs three rows, so a half-finished reload cannot pass.
        waitFor("reloaded", () -> care.myCarePeople.size() == 3 && !care.myCarePeople.get(1).getSpecial());
        assertFalse(server.cares.get(0).getBooleanValue("special"));
    }

    @Test
    public void twelveHoursOpensTraceType1AndCallDials() {
        open(true, 3);
        row(1).findViewById(R.id.btnTrace12).performClick();
        Intent trace = waitForStarted(TraceActivity.class);
        assertEquals(1, trace.getBundleExtra("bundle").getInt("type"));
        assertEquals("a1b2c3d4e5f60002", trace.getBundleExtra("bundle").getString("cid"));
        row(2).findViewById(R.id.btnCall).performClick();
        // The call button starts a dial intent with a tel: URI, read here from the application's
        // started intents.
        assertEquals("tel:13800000003", nextStarted().getDataString());
    }

    /** Runs the search page that the field's focus opens, hands its result back; no text backs out. */
    void search(String text, boolean fuzzy) {
        care.searchInput.requestFocus();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        if (text == null) {
            s.onBackPressed();
        } else {
            s.searchEdit.setText(text);
            s.fuzzyCheck.setChecked(fuzzy);
            s.findViewById(R.id.btn_search).performClick();
        }
        // receiveResult delivers the result to the main activity as if the search page had
        // finished.
        shadowOf(main).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    @Test
    public void searchFiltersExactlyOrLooselyAndClearRestores() {
        open(true, 3);
        search(null, false);
        assertEquals(3, care.filteredCarePeople.size());
        search("1380000000", false);
        assertEquals(1, care.filteredCarePeople.size());
        search("13800000003", false);
        assertEquals("王芳", care.filteredCarePeople.get(1).getNickname());
        search("李", true);
        assertEquals(2, care.filteredCarePeople.size());
        assertEquals("李娜", care.filteredCarePeople.get(1).getNickname());
        View f = care.searchInput;
        long t = SystemClock.uptimeMillis();
        // A tap two pixels from the field's right edge clears the filter and restores all three
        // rows without opening the search page again.
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, f.getWidth() - 2, 5, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, f.getWidth() - 2, 5, 0));
        assertEquals(3, care.filteredCarePeople.size());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void badSignatureOpensLogin() throws Exception {
        signIn("13800000001");
        byte[] forged = "{'code':1,'data':{'cid':'a1b2c3d4e5f60001','isvip':true,'vip_expired_at':4102444800,'sign':'x'}}".getBytes();
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            ex.sendResponseHeaders(200, forged.length);
            ex.getResponseBody().write(forged);
            ex.close();
        });
        fake.start();
        // The gps.server system property points the app at this server instead of the test server.
        System.setProperty("gps.server", "http://127.0.0.1:" + fake.getAddress().getPort());
        try {
            ctl = Robolectric.buildActivity(FindMainActivity.class).setup();
            waitForStarted(LoginActivity.class);
        } finally {
            // stop(0) closes the server with no grace period.
            fake.stop(0);
        }
    }

    // ---- map tab ----

    TrackMenuDialog lookFor(String phone) {
        Dialog before = ShadowDialog.getLatestDialog();
        map.searchInput.setText(phone);
        main.findViewById(R.id.btn_search).performClick();
        waitFor("menu", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof TrackMenuDialog);
        return (TrackMenuDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void mapPeopleListAndItsButton() {
        openMap(true);
        assertEquals("-2", map.listItems.get(0).getCid());
        assertTrue(map.listItems.get(1).getIsUser());
        assertEquals("13800000002", map.listItems.get(2).getPhone());
        main.findViewById(R.id.my_care_people).performClick();
        assertEquals(View.GONE, map.recyclerView.getVisibility());
    }

    @Test
    public void mapTapOnPersonOpensTrace() {
        openMap(true);
        item(map.recyclerView, 3).performClick();
        assertEquals(30.2906, waitForStarted(TraceActivity.class).getBundleExtra("bundle").getDouble("lat"), 1e-6);
    }

    @Test
    public void mapLookforShowsMenuWhoseButtonOpensTrace() {
        openMap(true);
        TrackMenuDialog d = lookFor(" 138 0000 0002 ");
        assertEquals("13800000002", map.searchInput.getText().toString());
        assertEquals("浙江省杭州市上城区河坊街", d.addressView.getText().toString());
        assertEquals("30.242,120.1692", d.coordView.getText().toString());
        assertEquals(main.getString(R.string.set_more_traces), d.actionButton.getText().toString());
        d.actionButton.performClick();
        assertEquals("a1b2c3d4e5f60002", waitForStarted(TraceActivity.class).getBundleExtra("bundle").getString("cid"));
    }

    @Test
    public void mapLookforOwnPhoneBeforeFirstFixMarksServerPosition() {
        // Without a fix, looking up the user's own phone marks the position the server holds.
        openMap(true); // the map has no fix here
        lookFor("13800000001");
        assertEquals(30.2715, map.targetMarker.getPosition().latitude, 1e-6);
    }

    @Test
    public void mapSearchMarkerSurvivesRedrawAndOpensMenuAction() {
        openMap(true);
        lookFor("13800000002").dismiss();
        Marker searched = map.targetMarker;
        map.loadGeofence(); // what the 15 s poll runs: it clears the map and redraws
        waitFor("redrawn", () -> map.targetMarker != searched);
        map.onMarkerClick(map.targetMarker);
        waitForStarted(TraceActivity.class);
    }

    @Test
    public void mapMenuButtonFollowsMembershipRules() {
        openMap(false);
        TrackMenuDialog d = lookFor("13800000002");
        assertEquals(main.getString(R.string.reset_trace), d.actionButton.getText().toString());
        d.actionButton.performClick();
        waitForStarted(UnlockActivity.class);
        server.makeMember("13800000001", 1, System.currentTimeMillis() / 1000 + 86400);
        EventBus.getDefault().post(new MessageEvent("eb_load_user_info")); // as UnlockActivity does after paying
        waitFor("member", () -> UserManager.getInstance().isIsvip());
        d = lookFor("13800000005");
        assertEquals(main.getString(R.string.add_traces), d.actionButton.getText().toString());
        d.actionButton.performClick();
        assertEquals("13800000005", waitForStarted(AddMyCarePeopleActivity.class).getStringExtra("phone"));
    }

    @Test
    public void mapEmptySearchRefusedAndMapTypeChosen() {
        openMap(true);
        Dialog before = ShadowDialog.getLatestDialog();
        map.searchInput.setText("   ");
        main.findViewById(R.id.btn_search).performClick();
        assertEquals(main.getString(R.string.hint_search_phone), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        main.findViewById(R.id.map_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.map.getMapType());
    }
}
