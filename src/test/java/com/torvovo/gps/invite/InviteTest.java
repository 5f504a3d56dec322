/*
 * Tests for invitations the signed-in user ME sends from AddMyCarePeopleActivity and receives in
 * the messages tab of FindMainActivity, run against the fake server. The sending tests use
 * openInvites and count matching entries in server.invitations through sentTo. The receiving tests
 * use openMessages, which switches to the message tab and waits for both lists, then check
 * server.invitations and server.cares after an accept or ignore. The static row and text helpers
 * are shared with FriendsNameTest. release() destroys the main activity, if one was built, and
 * clears sticky events posted when an invitation is accepted.
 */
package com.torvovo.gps.invite;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.torvovo.gps.AppTestBase;
import com.torvovo.gps.R;
import com.torvovo.gps.model.MessageEvent;
import com.torvovo.gps.ui.FindMainActivity;
import com.torvovo.gps.ui.MyCarePeople.AddMyCarePeopleActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MessageFragment;

/** Invitations I send (AddMyCarePeopleActivity) and receive (messages tab). */
public class InviteTest extends AppTestBase {
    /**
     * Phone of the signed-in user, shared with FriendsNameTest.
     */
    static final String ME = "13800000001";
    /**
     * Set only by openMessages, so release() destroys it only in the message-tab tests.
     */
    ActivityController<FindMainActivity> main;

    @After
    public void release() {
        if (main != null) main.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Under Robolectric a RecyclerView binds no view holders until it is measured and laid out, so
     * this forces an exact 1080x1080 pass first. A position not laid out in that area gives a null
     * holder and a NullPointerException.
     */
    static View row(RecyclerView rv, int i) {
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        rv.measure(w, w);
        rv.layout(0, 0, 1080, 1080);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** As MapCareFragment opens it (phone extra) or the care list does (none). */
    AddMyCarePeopleActivity openInvites(String phone) {
        signIn(ME);
        // A null phone is stored as a null extra, which leaves the input row empty.
        Intent in = new Intent().putExtra("phone", phone);
        AddMyCarePeopleActivity a = Robolectric.buildActivity(AddMyCarePeopleActivity.class, in).setup().get();
        // A non-null adapter is the sign that the list of sent invitations has loaded.
        waitFor("my_apply", () -> a.adapter != null);
        return a;
    }

    /**
     * Counts invitations from ME to the given phone; 0 means none was recorded.
     */
    long sentTo(String phone) {
        return server.invitations.stream().filter(i -> ME.equals(i.getString("from")) && phone.equals(i.getString("to"))).count();
    }

    @Test
    public void invitesListInputRowThenMyInvitations() {
        AddMyCarePeopleActivity a = openInvites("13800000005");
        // applyList includes the input row at position 0, followed here by one earlier invitation.
        assertEquals(2, a.applyList.size());
        assertEquals("13800000005", ((EditText) row(a.recyclerView, 0).findViewById(R.id.et_phone)).getText().toString());
        View sent = row(a.recyclerView, 1);
        assertEquals("13800000004", text(sent, R.id.tv_phone));
        assertEquals(a.getString(R.string.apply_status_wait), text(sent, R.id.tv_status));
    }

    @Test
    public void invitingRegisteredPhoneSucceedsAndReloads() {
        AddMyCarePeopleActivity a = openInvites("13800000005");
        row(a.recyclerView, 0).findViewById(R.id.btn_invite).performClick();
        // A successful invite reloads the list, and the new invitation appears at index 1, right
        // after the input row and ahead of the older one.
        waitFor("reloaded", () -> a.applyList.size() == 3);
        assertEquals(1, sentTo("13800000005"));
        assertEquals("13800000005", a.applyList.get(1).getPhone());
        assertEquals(a.getString(2131820825), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitingUnregisteredPhoneOpensSmsWithShareText() {
        // This number has no account on the fake server, so instead of recording an invitation the
        // screen opens an SMS app.
        AddMyCarePeopleActivity a = openInvites("13911112222");
        row(a.recyclerView, 0).findViewById(R.id.btn_invite).performClick();
        Intent[] started = new Intent[1];
        // nextStarted returns null until an activity is started, and the lambda stores the first
        // non-null intent for the checks below.
        waitFor("SMS app", () -> (started[0] = nextStarted()) != null);
        Intent sms = started[0];
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13911112222", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        // The body starts with the inviter's nickname and invite wording and includes the download
        // link.
        assertTrue(body, body.startsWith("张伟邀请你一起使用家人定位") && body.contains("下载地址：https://gpstrack.example/share?"));
        // The link ends with the inviter's cid as the from parameter.
        assertTrue(body, body.endsWith("&from=a1b2c3d4e5f60001"));
        assertEquals(0, sentTo("13911112222"));
    }

    @Test
    public void invitingEmptyOrOwnPhoneIsRefused() {
        // With an empty phone, the click shows no dialog and sends nothing, which the unchanged
        // dialog count confirms.
        AddMyCarePeopleActivity a = openInvites(null);
        int before = server.invitations.size(), shown = ShadowDialog.getShownDialogs().size();
        row(a.recyclerView, 0).findViewById(R.id.btn_invite).performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        ((EditText) row(a.recyclerView, 0).findViewById(R.id.et_phone)).setText(ME);
        row(a.recyclerView, 0).findViewById(R.id.btn_invite).performClick();
        // The user's own number is refused with a toast and no invitation is recorded.
        waitFor("refusal", () -> "不能邀请自己".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server.invitations.size());
    }

    @Test
    public void deletingInvitationReloads() {
        AddMyCarePeopleActivity a = openInvites(null);
        // Row 1 is the first sent invitation. Deleting it needs no confirmation dialog and reloads
        // the list down to the input row alone.
        row(a.recyclerView, 1).findViewById(R.id.btn_delete).performClick();
        waitFor("reloaded", () -> a.applyList.size() == 1);
        assertEquals(0, sentTo("13800000004"));
    }

    // ---- messages tab ----

    MessageFragment openMessages() {
        signIn(ME);
        main = Robolectric.buildActivity(FindMainActivity.class).setup();
        main.get().findViewById(R.id.tab_message).performClick();
        // The messages tab is fragment 1 of the main activity.
        MessageFragment m = (MessageFragment) main.get().fragments[1];
        // Waits until both received invitations and both system messages are loaded.
        waitFor("messages", () -> m.inviteMsgs.size() == 2 && m.systemMsgs.size() == 2);
        return m;
    }

    RecyclerView invites(MessageFragment m) {
        return m.getView().findViewById(R.id.rv_invite_msg);
    }

    JSONObject invitationFrom(String phone) {
        // Throws if no invitation from that phone exists.
        return server.invitations.stream().filter(i -> phone.equals(i.getString("from"))).findFirst().get();
    }

    boolean caresForMe(String phone) {
        return server.cares.stream().anyMatch(c -> phone.equals(c.getString("carer")) && ME.equals(c.getString("target")));
    }

    @Test
    public void messagesTabShowsInvitationsAndSystemMessages() {
        MessageFragment m = openMessages();
        View pending = row(invites(m), 0), ignored = row(invites(m), 1);
        assertEquals("赵强", text(pending, R.id.tv_nickname));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.btn_accept).getVisibility());
        assertEquals("13800000004", text(ignored, R.id.tv_phone));
        // For an ignored invitation, the accept button is INVISIBLE rather than GONE and the
        // status text is shown instead.
        assertEquals(View.INVISIBLE, ignored.findViewById(R.id.btn_accept).getVisibility());
        assertEquals(m.getString(R.string.invite_status_ignore), text(ignored, R.id.tv_status));
        View sys = row(m.getView().findViewById(R.id.rv_system_msg), 0);
        assertEquals("功能更新", text(sys, R.id.tv_title));
        assertEquals("新增提醒地点：家人到达或离开时通知你。", text(sys, R.id.tv_content));
    }

    @Test
    public void acceptingMakesInviterCareForMe() {
        MessageFragment m = openMessages();
        row(invites(m), 0).findViewById(R.id.btn_accept).performClick();
        // Accepting sets the invitation to status 2, creates a care record with the inviter caring
        // for ME, and posts the sticky event that makes the care list reload.
        waitFor("reloaded", () -> m.inviteMsgs.get(0).getStatus() == 2);
        assertEquals(2, invitationFrom("13800000005").getIntValue("status"));
        assertTrue(caresForMe("13800000005"));
        assertEquals(m.getString(R.string.invite_status_agree), text(row(invites(m), 0), R.id.tv_status));
        assertEquals("eb_MyCarePeople_Fragment", EventBus.getDefault().getStickyEvent(MessageEvent.class).getMessage());
    }

    @Test
    public void ignoringSetsStatusOneWithoutCare() {
        MessageFragment m = openMessages();
        row(invites(m), 0).findViewById(R.id.btn_reject).performClick();
        // Ignoring sets status 1 and creates no care record.
        waitFor("reloaded", () -> m.inviteMsgs.get(0).getStatus() == 1);
        assertEquals(1, invitationFrom("13800000005").getIntValue("status"));
        assertFalse(caresForMe("13800000005"));
    }

    @Test
    public void acceptingWithdrawnInviteShowsServerMessage() {
        MessageFragment m = openMessages();
        // The invitation is removed on the server while its row is still shown, so accepting
        // reaches the server for a missing invitation and its message is shown as a toast.
        server.invitations.remove(invitationFrom("13800000005"));
        row(invites(m), 0).findViewById(R.id.btn_accept).performClick();
        waitFor("refusal", () -> "邀请不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(caresForMe("13800000005"));
    }
}
