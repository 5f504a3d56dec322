/*
 * Tests the location-reminder flow: the list of geofences, the editor that creates or updates one,
 * and the editor's two pickers, one for friends and one for a place on the map. Before each test
 * the user signs in, two other users are cached as the care list that the friend picker reads, and
 * the stub's place list is emptied. Pickers are driven by hand: the intent the editor started is
 * used to build the picker, the picker's result code and intent are passed back through
 * receiveResult, and the server's geofence list is then checked for what was posted. Places are
 * put due north of the map's camera centre, so their distances, and therefore their order, are
 * known.
 */
package com.torvovo.gps.remind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.torvovo.gps.AppTestBase;
import com.torvovo.gps.R;
import com.torvovo.gps.model.FriendsListManager;
import com.torvovo.gps.model.response.*;
import com.torvovo.gps.ui.UserCenter.MyRemindCoordinate.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class RemindTest extends AppTestBase {
    /**
     * Cids of the two cached friends; CID2's user is the first row in the friend picker.
     */
    static final String CID2 = "a1b2c3d4e5f60002", CID3 = "a1b2c3d4e5f60003";

    @Before
    public void friends() {
        signIn("13800000001");
        // what the care list (CarePeopleLoadCallback) caches for this user
        FriendsListManager.getInstance().addAll(JSON.parseArray(JSON.toJSONString(
                Arrays.asList(server.users.get("13800000002"), server.users.get("13800000003"))), ResMyCarePeople.class));
        server.places.clear(); // each map test places its own
    }

    /**
     * Same measure-and-layout step as ProfileMenuTest.row, so a view holder exists for position i.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static boolean checked(RecyclerView rv, int i) {
        return ((CheckBox) row(rv, i).findViewById(R.id.cb_selected)).isChecked();
    }

    /**
     * Takes the next activity started for a result and compares class name and request code as one
     * joined string, so a failure message shows both values.
     */
    static Intent started(Activity a, int requestCode, Class<?> type) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(type.getName() + requestCode, r.intent.getComponent().getClassName() + r.requestCode);
        return r.intent;
    }

    /**
     * These screens pass their arguments inside a Bundle extra named bundle.
     */
    static Bundle bundle(Intent i) {
        return i.getBundleExtra("bundle");
    }

    /**
     * Adds a geofence owned by the signed-in user, with a fixed place and CID2 as its only friend,
     * and returns the live server object so a test can parse it.
     */
    JSONObject geofence(int id, String title) {
        JSONObject g = new JSONObject().fluentPut("geo_id", id).fluentPut("owner", "13800000001").fluentPut("title", title).fluentPut("desc", "武林广场")
                .fluentPut("address", "拱墅区武林广场").fluentPut("lng", 120.1636).fluentPut("lat", 30.2715).fluentPut("friends", Arrays.asList(CID2));
        server.geofences.add(g);
        return g;
    }

    // The map's camera stays at AMap's default centre under Robolectric: places are put d metres
    // north of the centre the screen searches around.
    static double north(ChooseMapAddressActivity a, int d) {
        // One degree of latitude is taken as 111195 m, so d = 80 adds about 0.000719 degrees.
        return a.aMap.getCameraPosition().target.latitude + d / 111195.0;
    }

    /**
     * Every place shares the centre's longitude, so its distance depends on d alone; its address
     * is the name followed by 路.
     */
    void placeNear(ChooseMapAddressActivity a, String name, int d) {
        server.places.add(new JSONObject().fluentPut("name", name).fluentPut("address", name + "路")
                .fluentPut("lat", north(a, d)).fluentPut("lng", a.aMap.getCameraPosition().target.longitude));
    }

    /**
     * A null model opens the editor for a new record, with isEdit false.
     */
    RemindCoordinateEditActivity edit(ResRemindCoordinate model) {
        Bundle b = new Bundle();
        b.putBoolean("isEdit", model != null);
        b.putParcelable("model", model);
        return Robolectric.buildActivity(RemindCoordinateEditActivity.class, new Intent().putExtra("bundle", b)).setup().get();
    }

    /** The map picker with the extras the editor sends (a new record shows the placeholder as its name). */
    ChooseMapAddressActivity map(String name) {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("address", name + "路");
        return Robolectric.buildActivity(ChooseMapAddressActivity.class, new Intent().putExtra("bundle", b)).setup().get();
    }

    @Test
    public void listShowsPlacesOpensEditorAndReloadsOnOk() {
        geofence(900, "家");
        RemindCoordinateListActivity a = Robolectric.buildActivity(RemindCoordinateListActivity.class).setup().get();
        waitFor("list", () -> a.adapter.getItemCount() == 1);
        RecyclerView rv = a.findViewById(R.id.rv_remind_coordinate);
        assertEquals("家", text(row(rv, 0), R.id.tv_remind_title));
        a.findViewById(R.id.btn_add).performClick();
        // The add button starts the editor with request code 1 and isEdit false; tapping a row
        // starts it with isEdit true and that row's record.
        assertFalse(bundle(started(a, 1, RemindCoordinateEditActivity.class)).getBoolean("isEdit"));
        row(rv, 0).performClick();
        Intent e = started(a, 1, RemindCoordinateEditActivity.class);
        assertTrue(bundle(e).getBoolean("isEdit") && ((ResRemindCoordinate) bundle(e).getParcelable("model")).getGeo_id() == 900);

        // A second geofence is put on the server before the OK result arrives, so the reload must
        // show two rows.
        geofence(901, "学校");
        shadowOf(a).receiveResult(e, Activity.RESULT_OK, null);
        waitFor("reload", () -> a.adapter.getItemCount() == 2);
    }

    @Test
    public void editorTakesFriendsAndPlaceFromPickersAndPostsJson() {
        RemindCoordinateEditActivity a = edit(null);
        ((EditText) a.findViewById(R.id.et_title)).setText("回家");
        a.findViewById(R.id.tv_select_friends).performClick();
        Intent f = started(a, 1, ChooseFriendsActivity.class);
        ChooseFriendsActivity friends = Robolectric.buildActivity(ChooseFriendsActivity.class, f).setup().get();
        waitFor("friends", () -> friends.adapter != null);
        // No friends were passed in, so tapping row 1 selects CID3's user alone.
        row(friends.recyclerView, 1).performClick();
        // The back button returns the selection as the picker's result.
        friends.findViewById(R.id.iBtn_back).performClick();
        shadowOf(a).receiveResult(f, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        // The friend field then shows the chosen friend's nickname.
        assertEquals("王芳", text(a.getWindow().getDecorView(), R.id.tv_select_friends));

        a.findViewById(R.id.tv_address).performClick();
        Intent m = started(a, 2, ChooseMapAddressActivity.class);
        ChooseMapAddressActivity map = Robolectric.buildActivity(ChooseMapAddressActivity.class, m).setup().get();
        // One place 60 m north of the centre; searchNearby is called directly instead of waiting
        // for the map to move.
        placeNear(map, "北门", 60);
        map.searchNearby();
        waitFor("places", () -> map.addressModels.size() == 1);
        row(map.recyclerView, 0).performClick();
        // Tapping the place and then the confirm button returns it under request code 2.
        map.findViewById(R.id.btn_choose_all).performClick();
        shadowOf(a).receiveResult(m, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        // Saving posts the record and finishes the editor with RESULT_OK.
        a.findViewById(R.id.btn_choose_all).performClick();
        waitFor("saved", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject g = server.geofences.get(0);
        // desc takes the place's name and address takes its address, as the map picker returned
        // them.
        assertEquals("回家|北门|北门路|[\"" + CID3 + "\"]", g.get("title") + "|" + g.get("desc") + "|" + g.get("address") + "|" + g.get("friends"));
        assertEquals(north(map, 60), g.getDoubleValue("lat"), 1e-9);
        assertEquals(map.aMap.getCameraPosition().target.longitude, g.getDoubleValue("lng"), 1e-9);
    }

    @Test
    public void editingShowsRecordAndSavesUnderItsId() {
        // The record is passed through JSON into the parcelable model that the list screen would
        // send.
        RemindCoordinateEditActivity a = edit(JSON.parseObject(geofence(900, "家").toJSONString(), ResRemindCoordinate.class));
        View v = a.getWindow().getDecorView();
        // The friend field shows CID2's nickname, looked up from the cached care list.
        assertEquals("家|李娜|武林广场|拱墅区武林广场", text(v, R.id.et_title) + "|" + text(v, R.id.tv_select_friends) + "|"
                + text(v, R.id.tv_title) + "|" + text(v, R.id.tv_address));
        ((EditText) a.findViewById(R.id.et_title)).setText("新家");
        a.findViewById(R.id.btn_choose_all).performClick();
        waitFor("saved", a::isFinishing);
        // Still one geofence, so the save updated record 900 instead of adding a new one.
        assertEquals(1, server.geofences.size());
        assertEquals("新家 [\"" + CID2 + "\"]", server.geofences.get(0).get("title") + " " + server.geofences.get(0).get("friends"));
    }

    @Test
    public void editorRefusesMissingFieldsAndShowsServerRefusal() {
        RemindCoordinateEditActivity a = edit(null);
        View save = a.findViewById(R.id.btn_choose_all);
        // Validation checks the title first, then friends, then place, each with its own toast.
        save.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_title)).setText("回家");
        save.performClick();
        assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
        Bundle b = new Bundle();
        b.putStringArrayList("friends", new ArrayList<>(Arrays.asList(CID2)));
        // onActivityResult is called directly with request code 1, the friend picker's code, to
        // fill in friends without opening the picker.
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("bundle", b));
        save.performClick();
        assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());

        // editing a record the server no longer has
        RemindCoordinateEditActivity e = edit(JSON.parseObject(geofence(900, "家").toJSONString(), ResRemindCoordinate.class));
        // Clearing the server after the editor opened makes the update target a missing id; the
        // server's refusal is shown and the editor stays open.
        server.geofences.clear();
        e.findViewById(R.id.btn_choose_all).performClick();
        waitFor("refusal", () -> "提醒地点不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(e.isFinishing());
        // The refused update must not recreate the record.
        assertTrue(server.geofences.isEmpty());
    }

    @Test
    public void friendPickerKeepsSelectionTogglesAndReturnsIt() throws Exception {
        Bundle in = new Bundle();
        // CID3 arrives preselected, so only row 1 starts checked.
        in.putStringArrayList("friends", new ArrayList<>(Arrays.asList(CID3)));
        ChooseFriendsActivity a = Robolectric.buildActivity(ChooseFriendsActivity.class, new Intent().putExtra("bundle", in)).setup().get();
        waitFor("friends", () -> a.adapter != null);
        RecyclerView rv = a.recyclerView;
        assertEquals("李娜", text(row(rv, 0), R.id.tv_nickname));
        assertTrue(!checked(rv, 0) && checked(rv, 1));
        assertEquals("全选", a.selectAllButton.getText().toString());
        // Checking the remaining friend selects everyone, which switches the button to its
        // cancel-all label.
        row(rv, 0).performClick();
        assertEquals("取消全选", a.selectAllButton.getText().toString());
        a.selectAllButton.performClick(); // cancel all
        waitFor("none", () -> a.selectedCids.isEmpty() && !checked(rv, 1));
        assertEquals("全选", a.selectAllButton.getText().toString());
        a.selectAllButton.performClick(); // select all
        waitFor("all", () -> a.selectedCids.size() == 2 && checked(rv, 0));
        // Unchecks CID3 and leaves CID2 as the only selected friend.
        row(rv, 1).performClick();

        // the care list now holds only 王芳; pull to refresh
        FriendsListManager.getInstance().addAll(JSON.parseArray(JSON.toJSONString(Arrays.asList(server.users.get("13800000003"))), ResMyCarePeople.class));
        a.refreshLayout.setRefreshing(true);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Threads alive before the refresh are recorded so that each thread the refresh starts can
        // be joined, up to 5 s each, before checking that the shown list is unchanged.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.refreshLayout)).onRefresh();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!running.contains(t)) t.join(5000); // the rows are built
        assertEquals(2, a.adapter.getItemCount()); // the list shown changes on the UI thread only
        // The looper-driven wait then sees the one-row list and the spinner turned off.
        waitFor("reloaded", () -> a.adapter.getItemCount() == 1 && !a.refreshLayout.isRefreshing());
        assertEquals("王芳", text(row(rv, 0), R.id.tv_nickname));

        a.findViewById(R.id.iBtn_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The selection made before the refresh is kept, even though CID2's user is no longer
        // listed.
        assertEquals(Arrays.asList(CID2), bundle(shadowOf(a).getResultIntent()).getStringArrayList("friends"));
    }

    @Test
    public void mapPickerListsFiveNearestAndReturnsTappedPlace() {
        ChooseMapAddressActivity a = map("正在获取位置…");
        // Seven places at mixed distances; only the five nearest are listed, in ascending order.
        for (int d : new int[]{150, 20, 190, 80, 230, 110, 50}) placeNear(a, "P" + d, d);
        a.onCameraChangeFinish(a.aMap.getCameraPosition()); // the map stopped moving
        waitFor("places", () -> a.addressModels.size() == 5);
        int[] nearest = {20, 50, 80, 110, 150};
        for (int i = 0; i < 5; i++) assertEquals("P" + nearest[i], text(row(a.recyclerView, i), R.id.tv_title));

        // Row 2 is the third nearest place, P80.
        row(a.recyclerView, 2).performClick();
        a.findViewById(R.id.btn_choose_all).performClick();
        assertTrue(a.isFinishing());
        Bundle r = bundle(shadowOf(a).getResultIntent());
        assertEquals("P80|P80路", r.getString("title") + "|" + r.getString("subtitle"));
        assertEquals(north(a, 80), r.getDouble("lat"), 1e-9);
        assertEquals(a.aMap.getCameraPosition().target.longitude, r.getDouble("lng"), 1e-9);
    }

    @Test
    public void mapPickerRefreshKeepsTo200mAndReturnsNothingUntilTapped() throws Exception {
        // The incoming place is named P150, the same as the stub place 150 m away.
        ChooseMapAddressActivity a = map("P150");
        placeNear(a, "P150", 150);
        // At 250 m this place is outside the 200 m radius, so one place is left.
        placeNear(a, "P250", 250);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.refreshLayout)).onRefresh(); // pull to refresh
        waitFor("places", () -> a.adapter != null);
        assertEquals(1, a.addressModels.size());
        assertTrue(a.addressModels.get(0).isSelected); // the place passed in is marked, not chosen
        // Confirming without a tap cancels and returns no intent, even though the incoming place
        // is marked.
        a.findViewById(R.id.btn_choose_all).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }
}
