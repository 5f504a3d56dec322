/*
 * Tests for the screen that lists the people who care for the signed-in user, and for
 * NickNameActivity, which sets a friend's alias or the user's own nickname and avatar, all run
 * against the fake server. The friends tests build FriendsPermissionActivity through openFriends
 * or directly, keep its controller so release() can destroy it, and check rows, hide toggles,
 * deletion, the rename hand-off and sticky EventBus reloads against server.cares. The nickname
 * tests go through openName, which registers this object on the default EventBus so on() records
 * every MessageEvent message in events. release() unregisters it and clears sticky events so
 * nothing carries over into the next test. The row and text helpers come from InviteTest.
 */
package com.torvovo.gps.invite;

import static com.torvovo.gps.invite.InviteTest.ME;
import static com.torvovo.gps.invite.InviteTest.row;
import static com.torvovo.gps.invite.InviteTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.torvovo.gps.AppTestBase;
import com.torvovo.gps.R;
import com.torvovo.gps.model.MessageEvent;
import com.torvovo.gps.ui.UserCenter.FriendsPermissionActivity;
import com.torvovo.gps.ui.UserCenter.NickNameActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ImageCropperActivity;

/** FriendsPermissionActivity (who cares for me) and NickNameActivity. */
public class FriendsNameTest extends AppTestBase {
    /**
     * Set by the tests that open the friends list; it stays null in the nickname tests.
     */
    ActivityController<FriendsPermissionActivity> controller;
    /**
     * Messages of every MessageEvent received while this object is registered, in delivery order.
     */
    final List<String> events = new ArrayList<>();

    /**
     * Receives events only after openName has registered this object on the default bus.
     */
    @Subscribe
    public void on(MessageEvent e) {
        events.add(e.getMessage());
    }

    /**
     * The default EventBus is process-wide, so registration and sticky events would otherwise leak
     * into later tests. stickyCareEventReloadsFriends posts a sticky event that any later
     * subscriber would receive.
     */
    @After
    public void release() {
        if (controller != null) controller.destroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
    }

    FriendsPermissionActivity openFriends() {
        signIn(ME);
        controller = Robolectric.buildActivity(FriendsPermissionActivity.class).setup();
        FriendsPermissionActivity a = controller.get();
        // A non-null adapter is the sign that the care list has loaded.
        waitFor("care_list", () -> a.adapter != null);
        return a;
    }

    /**
     * Returns the first care record with this carer and ME as target, or null when none exists,
     * which the deletion test relies on.
     */
    JSONObject care(String carer) {
        return server.cares.stream().filter(c -> carer.equals(c.getString("carer")) && ME.equals(c.getString("target"))).findFirst().orElse(null);
    }

    /**
     * Throws a NullPointerException if the phone is not a user on the fake server.
     */
    String cid(String phone) {
        return server.users.get(phone).getString("cid");
    }

    /**
     * Returns the drawable resource that the toggle image was created from, as recorded by
     * Robolectric, so rows can be compared with ic_toggle_on and ic_toggle_off.
     */
    static int toggle(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.toggle_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void friendsListShowsHideStateAndToggles() {
        FriendsPermissionActivity a = openFriends();
        assertEquals(2, a.careList.size());
        View shown = row(a.recyclerView, 0);
        assertEquals("李娜", text(shown, R.id.tv_nickname));
        assertEquals("13800000003", text(row(a.recyclerView, 1), R.id.tv_phone));
        // Row 1 starts hidden (toggle on) and row 0 starts visible (toggle off).
        assertEquals(R.drawable.ic_toggle_on, toggle(row(a.recyclerView, 1)));
        assertEquals(R.drawable.ic_toggle_off, toggle(shown));
        shown.findViewById(R.id.toggle_image).performClick();
        // The toggle sends the change and then reloads the list, so the test waits for the
        // reloaded item rather than checking right away.
        waitFor("reloaded", () -> a.careList.get(0).getHide() == 1);
        assertEquals(1, care("13800000002").getIntValue("hide"));
        assertEquals(R.drawable.ic_toggle_on, toggle(row(a.recyclerView, 0)));
    }

    @Test
    public void noCarersShowsEmptyText() {
        signIn("13900000000"); // new: nobody cares for this user
        controller = Robolectric.buildActivity(FriendsPermissionActivity.class).setup();
        FriendsPermissionActivity a = controller.get();
        waitFor("care_list", () -> a.adapter != null);
        // With no carers, the list shows a single placeholder row whose first child holds the
        // empty-list text.
        assertEquals("暂无好友", ((TextView) ((ViewGroup) row(a.recyclerView, 0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void deleteAsksFirstThenRemovesFriend() {
        FriendsPermissionActivity a = openFriends();
        row(a.recyclerView, 0).findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog only asks for confirmation, so the care record still exists until the
        // positive button is pressed.
        assertNotNull(care("13800000002"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("reloaded", () -> a.careList.size() == 1);
        assertNull(care("13800000002"));
        assertEquals("王芳", a.careList.get(0).getNickname());
    }

    @Test
    public void renameButtonOpensNickNameForThatFriend() {
        FriendsPermissionActivity a = openFriends();
        row(a.recyclerView, 1).findViewById(R.id.ib_nick_name).performClick();
        Intent in = waitForStarted(NickNameActivity.class);
        // The rename button passes the friend's cid and current nickname, taken from that row.
        assertEquals(cid("13800000003"), in.getStringExtra("cid"));
        assertEquals("王芳", in.getStringExtra("nickName"));
    }

    @Test
    public void stickyCareEventReloadsFriends() {
        FriendsPermissionActivity a = openFriends();
        // A third carer is added straight to the server, and only the sticky event makes the open
        // screen reload and show it.
        server.cares.add(new JSONObject().fluentPut("carer", "13800000005").fluentPut("target", ME).fluentPut("hide", 0));
        EventBus.getDefault().postSticky(new MessageEvent("eb_MyCarePeople_Fragment"));
        waitFor("reloaded", () -> a.careList.size() == 3);
    }

    // ---- NickNameActivity ----

    NickNameActivity openName(String cid, String nick) {
        // Registration happens before the activity is built so that events posted while it is open
        // are recorded.
        signIn(ME);
        EventBus.getDefault().register(this);
        Intent in = new Intent().putExtra("cid", cid).putExtra("iconUrl", "").putExtra("nickName", nick);
        // as FriendsPermissionActivity (a friend's cid) or UserCenterFragment ("-1") send it
        NickNameActivity a = Robolectric.buildActivity(NickNameActivity.class, in).setup().get();
        // The name field is prefilled from the "nickName" extra.
        assertEquals(nick, ((EditText) a.findViewById(R.id.et_nickname)).getText().toString());
        return a;
    }

    /**
     * Replaces the whole field text before pressing submit.
     */
    void submit(Activity a, String name) {
        ((EditText) a.findViewById(R.id.et_nickname)).setText(name);
        a.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void friendNoteNameIsSavedAndScreenCloses() {
        NickNameActivity a = openName(cid("13800000002"), "李娜");
        submit(a, "老婆");
        waitFor("closed", a::isFinishing);
        // For a friend's cid, the name is stored as the alias on that care record, and the screen
        // posts "eb_load_user_info" before finishing.
        assertEquals("老婆", care("13800000002").getString("alias"));
        assertTrue(events.contains("eb_load_user_info"));
    }

    @Test
    public void noteNameForNonCarerShowsServerMessageAndStays() {
        // This phone has no care record with ME as target, so the server refuses. The screen shows
        // the server's message, posts no event and stays open.
        NickNameActivity a = openName(cid("13800000005"), "赵强");
        submit(a, "老赵");
        waitFor("refusal", () -> "该用户未关心你".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void ownProfileUploadsCroppedAlbumAvatarAndNickname() throws Exception {
        NickNameActivity a = openName("-1", "张伟");
        // Writes a 400x300 PNG into the app's external pictures directory and exposes it through
        // the app's FileProvider authority, so the screen reads it as if it had been chosen from
        // the album.
        File picked = new File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri album = FileProvider.getUriForFile(a, "com.torvovo.gps.fileprovider", picked);

        // Item 0 of the avatar chooser is the album, which starts an ACTION_PICK intent for a
        // result.
        a.findViewById(R.id.btn_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeding back the content URI makes the screen start the crop step next.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(album));

        ShadowActivity.IntentForResult toCrop = shadowOf(a).getNextStartedActivityForResult();
        // The crop activity is started for a result with request code 69, which is replayed later
        // into the recreated screen.
        assertEquals(69, toCrop.requestCode);
        Intent cropIn = toCrop.intent;
        // Only create() is run: the crop activity sets RESULT_OK during onCreate, as the next
        // assertion checks.
        ImageCropperActivity crop = Robolectric.buildActivity(ImageCropperActivity.class, cropIn).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // the screen is recreated while the crop is open
        NickNameActivity b = Robolectric.buildActivity(NickNameActivity.class, a.getIntent()).setup(new Bundle()).get();
        // The crop result is delivered to the recreated instance, not to the one that started the
        // crop.
        shadowOf(b).callOnActivityResult(69, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        submit(b, "大伟");
        waitFor("closed", b::isFinishing);
        JSONObject me = server.users.get(ME);
        assertEquals("大伟", me.getString("nickname"));
        // The uploaded avatar URL contains "/icon/" plus the user's cid. The failure message is
        // the actual URL.
        assertTrue(me.getString("headicon"), me.getString("headicon").contains("/icon/" + cid(ME)));
        assertTrue(events.contains("eb_load_user_info"));
    }
}
