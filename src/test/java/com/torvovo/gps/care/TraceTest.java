/*
 * Robolectric tests for TraceActivity, the track playback screen for one tracked contact, covering
 * its time-window presets, start-time picker, call and navigation actions, and the hand-off to
 * LocationTimeLineActivity. Every test goes through open(), which can make the signed-in user a
 * member on the fake server, signs in, waits until the user fetch succeeds, and then builds the
 * activity with its extras packed in a Bundle under "bundle". Assertions read the activity's
 * fields (startTime, endTime, selectedButton, pathPoints, the preset buttons) as well as the shown
 * texts. The membership level decides which presets apply and which ones open UnlockActivity
 * instead.
 */
package com.torvovo.gps.care;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.torvovo.gps.*;
import com.torvovo.gps.R;
import com.torvovo.gps.ui.Map.*;
import com.torvovo.gps.ui.UserCenter.UnlockActivity;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.Calendar;

import unnamed.*;

/** Track playback of 李娜, opened with the extras the care list sends, and the timeline it leads to. */
public class TraceTest extends AppTestBase {
    /**
     * Minute-precision pattern used to compare the shown start time with formatted timestamps.
     */
    static final String FMT = "yyyy-MM-dd HH:mm";

    /**
     * A level of 0 leaves the user a non-member, and a positive level creates a membership that
     * expires 86400 seconds (one day) after now, since the server works in epoch seconds. The type
     * argument is passed through unchanged as the "type" extra.
     */
    TraceActivity open(int level, int type) {
        if (level > 0) server.makeMember("13800000001", level, System.currentTimeMillis() / 1000 + 86400);
        signIn("13800000001");
        // The one-element array lets the anonymous callback write a result that the waitFor lambda
        // can read. It becomes true only on code 0, so a failed fetch never satisfies the wait.
        boolean[] done = {false};
        HttpClient.fetchUser(RuntimeEnvironment.getApplication(), new HttpClient.ApiCallback() {
            public void onResult(int code, String message, String data) {
                done[0] = code == 0;
            }
        });
        // The user record has to be loaded before the activity is built, so the fetch is awaited
        // here rather than raced against setup().
        waitFor("user info", () -> done[0]);
        Bundle b = new Bundle();
        b.putString("cid", "a1b2c3d4e5f60002");
        b.putString("phone", "13800000002");
        b.putString("nickname", "李娜");
        b.putDouble("lat", 30.2446);
        b.putDouble("lng", 120.1823);
        b.putInt("type", type);
        return Robolectric.buildActivity(TraceActivity.class, new Intent().putExtra("bundle", b)).setup().get();
    }

    /**
     * Accepts either a View or an Activity and casts anything that is not a View to Activity. The
     * found view must be a TextView, or the cast throws.
     */
    static String text(Object a, int id) {
        View v = a instanceof View ? ((View) a).findViewById(id) : ((android.app.Activity) a).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    @Test
    public void defaultWindowQueriedDrawnAndPlayedBack() {
        TraceActivity a = open(0, 0);
        // For a non-member the default window starts three hours before endTime, which is endTime
        // minus 3*3600*1000 = 10,800,000 ms.
        assertEquals(DateFormatter.formatTime(a.endTime - 3 * 3600 * 1000L, FMT), text(a, R.id.start_time_text));
        // The fake server's track for this contact has to yield exactly seven points inside that
        // default window.
        waitFor("track", () -> a.pathPoints.size() == 7);
        assertNotNull(a.trackLine);
        assertNotNull(a.movingOverlay);
        assertEquals("李娜", text(a, R.id.name));
    }

    @Test
    public void nonMemberPresetsAndTimelineGated() {
        TraceActivity a = open(0, 0);
        a.findViewById(R.id.button_12h).performClick();
        waitForStarted(UnlockActivity.class);
        // For a non-member, the 12h preset opens UnlockActivity and leaves no preset selected.
        assertNull(a.selectedButton);
        a.findViewById(R.id.timeline_button).performClick();
        assertEquals(a.getString(R.string.unlock_timeline), ShadowToast.getTextOfLatestToast());
        waitForStarted(UnlockActivity.class);
    }

    @Test
    public void memberPresetsFollowLevel() {
        TraceActivity a = open(1, 0);
        // For a member, the default window starts at midnight, so the shown start ends in "
        // 00:00".
        assertTrue(text(a, R.id.start_time_text).endsWith(" 00:00"));
        a.findViewById(R.id.button_12h).performClick();
        assertEquals(a.button12h, a.selectedButton);
        // The 12h preset sets the window to 12*3600*1000 = 43,200,000 ms.
        assertEquals(12 * 3600 * 1000L, a.endTime - a.startTime);
        // The 30-day preset stays hidden until the toggle image expands the preset row.
        assertEquals(View.GONE, a.button30d.getVisibility());
        a.findViewById(R.id.toggle_image).performClick();
        assertEquals(View.VISIBLE, a.button30d.getVisibility());
        a.button30d.performClick();
        // The 30-day preset gives 30*86400*1000L = 2,592,000,000 ms. The long suffix on the last
        // factor keeps the product from overflowing int.
        assertEquals(30 * 86400 * 1000L, a.endTime - a.startTime);
        a.button60d.performClick();
        // A level-1 member cannot use the 60-day preset, so it opens UnlockActivity and the 30-day
        // window below stays unchanged.
        waitForStarted(UnlockActivity.class);
        assertEquals(30 * 86400 * 1000L, a.endTime - a.startTime);
    }

    @Test
    public void pickedStartTimeMakesCustomWindow() {
        TraceActivity a = open(1, 4);
        a.findViewById(R.id.start_time_text).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The TimePicker is looked up as child 1 of the dialog's custom view, so the test depends
        // on that layout order.
        TimePicker t = (TimePicker) ((ViewGroup) shadowOf(d).getView()).getChildAt(1);
        t.setCurrentHour(12);
        t.setCurrentMinute(0);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected start keeps the date seven days back and takes only the hour and minute
        // picked in the dialog.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -7);
        String picked = DateFormatter.formatTime(c.getTimeInMillis(), "yyyy-MM-dd") + " 12:00";
        waitFor("picked start shown", () -> picked.equals(text(a, R.id.start_time_text)));
        assertEquals(picked, DateFormatter.formatTime(a.startTime, FMT));
        // A hand-picked start clears any preset selection.
        assertNull(a.selectedButton);
    }

    @Test
    public void callAndNavigationWithoutMapApps() {
        TraceActivity a = open(1, 1);
        a.findViewById(R.id.icon_call).performClick();
        // The call icon starts an intent whose data is a tel: URI built from the "phone" extra.
        assertEquals("tel:13800000002", nextStarted().getDataString());
        // Items 0 and 1 are the two map apps. None is installed under Robolectric, so each choice
        // shows its own install-prompt toast.
        for (int app = 0; app < 2; app++) {
            a.findViewById(R.id.icon_guide_way).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(app);
            assertEquals(app == 0 ? "请安装高德地图" : "请安装百度地图", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void timelineOpensWithWindowLoadsRefreshesAndCloses() throws Exception {
        TraceActivity a = open(1, 4);
        a.findViewById(R.id.timeline_button).performClick();
        Intent i = waitForStarted(LocationTimeLineActivity.class);
        // The timeline receives the window start as epoch seconds, in string form.
        assertEquals(String.valueOf(a.startTime / 1000), i.getStringExtra("startStr"));
        // Building the timeline from the captured intent means it sees exactly the extras
        // TraceActivity sent.
        LocationTimeLineActivity t = Robolectric.buildActivity(LocationTimeLineActivity.class, i).setup().get();
        assertEquals(text(a, R.id.start_time_text), text(t, R.id.textview_startdate));
        waitFor("timeline", () -> t.adapter != null && t.adapter.getItemCount() > 0);
        int n = t.timeLineList.size();
        // The last timeline entry is the most recent stay.
        assertEquals("浙江省杭州市上城区河坊街", t.timeLineList.get(n - 1).getAddress());
        // 李娜 then went to 杭州东站: a pull-down shows the new stay
        server.users.get("13800000002").getJSONArray("track")
                .add(new JSONObject().fluentPut("t", a.endTime / 1000 - 30).fluentPut("lat", 30.2906).fluentPut("lng", 120.2125));
        // SwipeRefreshLayout exposes no public way to fire its listener, so the private field is
        // read and onRefresh is called directly, which runs the same code as a pull-down. The
        // point added above is stamped 30 s before endTime so that it falls inside the window.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(t.swipeRefreshLayout)).onRefresh();
        // The refresh appends exactly one new stay at the end of the list.
        waitFor("refreshed", () -> t.timeLineList.size() == n + 1);
        assertEquals("浙江省杭州市上城区天城路1号", t.timeLineList.get(n).getAddress());
        t.findViewById(R.id.imagebtn_cancel).performClick();
        assertTrue(t.isFinishing());
    }
}
