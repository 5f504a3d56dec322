/*
 * Robolectric tests that drive the app's start and session screens: the launch pages, login by SMS
 * code, the main screen's tabs, logout from settings, and the server answers that end a session or
 * open the unlock screen. Each test builds an activity, acts on its views, and then checks which
 * activity started next through the base class's waitForStarted. It also checks the login state
 * held by the UserManager singleton and the values stored through PrefsHelper. Tests that need a
 * session call signIn first. The base class's server object supplies the SMS codes, tokens and
 * user records to compare against.
 */
package com.torvovo.gps.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvovo.gps.AppTestBase;
import com.torvovo.gps.R;
import com.torvovo.gps.WelcomeActivity;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.ui.FindMainActivity;
import com.torvovo.gps.ui.Launch.LaunchActivity;
import com.torvovo.gps.ui.Login.LoginActivity;
import com.torvovo.gps.ui.Map.LocationTimeLineActivity;
import com.torvovo.gps.ui.SOS.JingdiActivity;
import com.torvovo.gps.ui.SOS.ShoudianActivity;
import com.torvovo.gps.ui.UserCenter.SettingsActivity;
import com.torvovo.gps.ui.UserCenter.UnlockActivity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import unnamed.PrefsHelper;

public class StartSessionTest extends AppTestBase {
    /**
     * Phone used by every signed-in test; the server's user, token and SMS records are read back
     * under this same key.
     */
    static final String PHONE = "13800000001";
    /**
     * Each check masks an intent's flags with CLEARED and compares the result to CLEARED, so an
     * intent that lacks either flag fails.
     */
    static final int CLEARED = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * Forces a 1080x1920 measure and layout before the lookup, because
     * findViewHolderForAdapterPosition only finds rows that are laid out. A position whose row
     * does not fit in that height still gives null.
     */
    static RecyclerView.ViewHolder row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i);
    }

    /**
     * Shared end check for logout and for the 1002 answer. The "" default means an empty sp_cid
     * and a removed one both pass.
     */
    void assertSessionEnded() {
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("", PrefsHelper.getInstance().getString("sp_cid", ""));
        // a new start now goes to the launch pages, not to the main screen
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStarted(LaunchActivity.class);
    }

    @Test
    public void launchPagesKeepDotsInStepAndSkipOpensLogin() {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The pager's first child is cast to RecyclerView, as ViewPager2 keeps its pages in one;
        // this lets the test reach views inside a page.
        RecyclerView pages = (RecyclerView) a.viewPager.getChildAt(0);
        assertEquals(5, a.adapter.getItemCount());
        assertEquals(5, a.radioGroup.getChildCount());
        a.radioGroup.getChildAt(2).performClick();            // a dot turns the page
        // Runs what the click posted to the main looper, so the page change and its layout finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.viewPager.getCurrentItem());
        // Page 2 must also have a bound holder, not only a changed index.
        assertNotNull(pages.findViewHolderForAdapterPosition(2));
        a.viewPager.setCurrentItem(3, false);                 // a swipe checks its dot
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.radioGroup.getChildAt(3).getId(), a.radioGroup.getCheckedRadioButtonId());
        // Clicking R.id.tiaoguo on the page-3 view must start LoginActivity.
        pages.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tiaoguo).performClick();
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void loginWithSmsCodeStoresSessionAndOpensMain() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.phoneEdit.setText(PHONE);
        a.findViewById(R.id.btn_get_code).performClick();
        // The toast is the only visible sign that the code request succeeded, so the code is read
        // from the server only after login_code_sent is the latest toast.
        waitFor("code sent", () -> a.getString(R.string.login_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        String code = server.lastSmsCode(PHONE);
        // The code the server issued for PHONE must appear in the text of the last SMS sent.
        assertTrue(server.sms.get(server.sms.size() - 1).getString("text").contains(code));
        a.codeEdit.setText(code);
        a.findViewById(R.id.btn_login).performClick();
        Intent main = waitForStarted(FindMainActivity.class);
        // The main screen must open in a new task with the old task cleared, so Back cannot return
        // to login.
        assertEquals(CLEARED, main.getFlags() & CLEARED);
        assertEquals(server.tokenOf(PHONE), UserManager.getInstance().getToken());
        // The token must match both in memory and in prefs, and sp_cid must hold the cid from the
        // server's record of this user.
        assertEquals(server.tokenOf(PHONE), PrefsHelper.getInstance().getString("sp_token", ""));
        assertEquals(server.users.get(PHONE).getString("cid"), PrefsHelper.getInstance().getString("sp_cid", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginRefusesEmptyInputAndShowsServerMessageForWrongCode() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No phone entered yet, so asking for a code must show login_phone_hint.
        a.findViewById(R.id.btn_get_code).performClick();
        assertEquals(a.getString(R.string.login_phone_hint), ShadowToast.getTextOfLatestToast());
        a.phoneEdit.setText(PHONE);
        // With a phone but no code, login must show login_code_hint, and neither click may have
        // sent an SMS.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.login_code_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.sms.isEmpty());
        a.codeEdit.setText("99999");                          // the server's codes have 4 digits
        a.findViewById(R.id.btn_login).performClick();
        // The server's own message must reach the toast unchanged, and it is compared as exact
        // text.
        waitFor("server message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());
        // After the refusal, no activity may start and the login screen must stay open.
        assertNull(nextStarted());
        assertFalse(a.isFinishing());
    }

    @Test
    public void mainTabsKeepCurrentTabAndMapPollsOnlyOnTab2() {
        signIn(PHONE);
        FindMainActivity a = Robolectric.buildActivity(FindMainActivity.class).setup().get();
        // The map fragment must hold this activity as its context.
        assertSame(a, a.mapCareFragment.context);
        RadioGroup tabs = a.findViewById(R.id.rg_tabs);
        assertEquals(0, a.currentTab);
        // Tab 0 is shown first, so the map fragment has no polling timer yet.
        assertNull(a.mapCareFragment.timer);
        // The third tab button shows fragment 2, hides fragment 0 and creates the map timer.
        // Moving to tab 3 must clear the timer back to null, so polling runs only while tab 2 is
        // shown.
        tabs.getChildAt(2).performClick();
        assertEquals(2, a.currentTab);
        assertFalse(a.fragments[2].isHidden());
        assertTrue(a.fragments[0].isHidden());
        assertNotNull(a.mapCareFragment.timer);
        tabs.getChildAt(3).performClick();
        assertEquals(3, a.currentTab);
        assertTrue(a.fragments[2].isHidden());
        assertFalse(a.fragments[3].isHidden());
        assertNull(a.mapCareFragment.timer);
        a.findViewById(R.id.btn_jingdi).performClick();
        // getNextStartedActivity removes the intent it returns, so the following check sees only
        // the start caused by the second button.
        assertEquals(JingdiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_shoudian).performClick();
        assertEquals(ShoudianActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsLogoutEndsSession() {
        signIn(PHONE);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.my_item_recycler_view);
        // Row 3 must be the logout item; its title text is checked before the click.
        View logout = row(list, 3).itemView;
        assertEquals(a.getString(R.string.settings_item_logout), ((android.widget.TextView) logout.findViewById(R.id.tv_title)).getText().toString());
        logout.performClick();
        assertEquals(CLEARED, waitForStarted(LoginActivity.class).getFlags() & CLEARED);
        assertSessionEnded();
    }

    @Test
    public void answer1002EndsSessionAnd1003OpensUnlock() {
        // a member by the phone's last record, no longer one on the server: the timeline answers 1003
        signIn(PHONE);
        UserManager.getInstance().setIsvip(true);
        // Start and end are Unix seconds spanning the last hour, and both format extras are empty
        // strings.
        Intent timeline = new Intent().putExtra("startFormat", "").putExtra("endFormat", "")
                .putExtra("startStr", "" + (System.currentTimeMillis() / 1000 - 3600)).putExtra("endStr", "" + System.currentTimeMillis() / 1000)
                .putExtra("cid", server.users.get(PHONE).getString("cid"));
        Robolectric.buildActivity(LocationTimeLineActivity.class, timeline).setup();
        // The 1003 answer opens UnlockActivity but must leave the user logged in.
        waitForStarted(UnlockActivity.class);
        assertTrue(UserManager.getInstance().isLogin());
        // a token the server no longer knows: the main screen's first request answers 1002
        UserManager.getInstance().setToken("expired");
        Robolectric.buildActivity(FindMainActivity.class).setup();
        // The 1002 answer sends the user to login in a cleared task.
        assertEquals(CLEARED, waitForStarted(LoginActivity.class).getFlags() & CLEARED);
        assertSessionEnded();
    }

    @Test
    public void everyScreenStartsPushAndColoursStatusBar() throws Exception {
        signIn(PHONE);
        // PushAgent's private static singleton is read by reflection. Setting it to null before
        // each screen means a non-null value afterwards shows that this screen started push
        // itself.
        Field push = PushAgent.class.getDeclaredField("singleton");
        push.setAccessible(true);
        Class<?>[] screens = {WelcomeActivity.class, LoginActivity.class, FindMainActivity.class, SettingsActivity.class, UnlockActivity.class};
        for (Class<?> c : screens) {
            push.set(null, null);
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) c).setup().get();
            assertNotNull(c.getSimpleName() + " push start", push.get(null));
            // The simple class name is the assertion message, so a failure names the screen whose
            // status bar colour differs from app_content_color.
            assertEquals(c.getSimpleName(), ContextCompat.getColor(a, R.color.app_content_color), a.getWindow().getStatusBarColor());
        }
    }
}
