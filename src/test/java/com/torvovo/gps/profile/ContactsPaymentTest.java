/*
 * Drives the contacts screen and the membership unlock screen against the stub server under
 * Robolectric, checking both what the UI shows and what the server recorded. Each screen helper
 * signs in as ME, builds the activity through setup, then polls with waitFor until the
 * RecyclerView adapter reports the expected row count, because the loads finish asynchronously.
 * The shared list field is reassigned by openContacts and openUnlock, and the row, text and idle
 * helpers come statically from ProfileMenuTest. Contacts are read from the server's live user
 * record, so entries added to it before a screen opens become that screen's starting rows.
 */
package com.torvovo.gps.profile;

import static com.torvovo.gps.profile.ProfileMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.*;
import com.torvovo.gps.AppTestBase;
import com.torvovo.gps.R;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.ui.UserCenter.Contacts.ContactsActivity;
import com.torvovo.gps.ui.UserCenter.UnlockActivity;
import com.torvovo.gps.ui.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.nio.file.*;

import gpsstub.StubServer;

public class ContactsPaymentTest extends AppTestBase {
    /**
     * Set by openContacts or openUnlock; row and selected read it, so one of those must run first.
     */
    RecyclerView list;

    /**
     * Returns the live contacts array of ME's server record, so a read after an action sees the
     * server's current state.
     */
    JSONArray contacts() {
        return server.users.get(ME).getJSONArray("contacts");
    }

    /**
     * Waits until the adapter exists and holds exactly rows items; any other count times out
     * instead of passing.
     */
    ContactsActivity openContacts(int rows) {
        signIn(ME);
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        list = a.findViewById(R.id.recyclerView);
        waitFor(rows + " contacts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return a;
    }

    /**
     * Opens the add dialog, fills both fields and presses the positive button, then returns the
     * dialog so callers can check whether validation kept it open.
     */
    AlertDialog addDialog(ContactsActivity a, String name, String phone) {
        a.findViewById(R.id.addButton).performClick();
        // The dialog is taken as the latest one ShadowAlertDialog saw, so nothing else may open a
        // dialog between the click and this call.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_contact_name)).setText(name);
        ((EditText) d.findViewById(R.id.et_contact_phone)).setText(phone);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return d;
    }

    @Test
    public void contactsListAddSendAndDelete() {
        ContactsActivity a = openContacts(1);
        assertEquals("妈妈", text(row(list, 0), R.id.tv_name));
        addDialog(a, "爸爸", "13900000012");
        waitFor("added row", () -> list.getAdapter().getItemCount() == 2);
        // The new contact is appended after the seeded one, at index 1.
        assertEquals("13900000012", contacts().getJSONObject(1).getString("phone"));
        // Row 0 is the seeded contact, so the text must go to its number, not to the one just
        // added.
        row(list, 0).findViewById(R.id.btn_send).performClick();
        waitFor("sms", () -> server.sms.size() == 1);
        assertEquals("13900000011", server.sms.get(0).getString("phone"));
        waitFor("toast", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting row 1 removes the contact just added and leaves the seeded one.
        row(list, 1).findViewById(R.id.btn_delete).performClick();
        waitFor("deleted row", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("妈妈", contacts().getJSONObject(0).getString("name"));
        assertEquals(1, contacts().size());
    }

    @Test
    public void addButtonOnlyUnderThreeContacts() {
        // Two contacts are added to the seeded one before the screen opens, giving three rows.
        contacts().add(new JSONObject().fluentPut("name", "爸爸").fluentPut("phone", "13900000012"));
        contacts().add(new JSONObject().fluentPut("name", "哥哥").fluentPut("phone", "13900000013"));
        ContactsActivity a = openContacts(3);
        // At three contacts the add button is INVISIBLE rather than GONE, and deleting one makes
        // it VISIBLE again.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.addButton).getVisibility());
        row(list, 2).findViewById(R.id.btn_delete).performClick();
        waitFor("two rows", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.addButton).getVisibility());
    }

    @Test
    public void pickerRefusesEmptyInputAndShowsServerRefusal() {
        ContactsActivity a = openContacts(1);
        // A phone made of a single space counts as empty: a toast appears and the dialog stays
        // showing.
        AlertDialog d = addDialog(a, "爸爸", " ");
        assertEquals("请输入姓名和手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.dismiss();
        // Adding the seeded contact a second time is refused by the server; its message shows as a
        // toast and the list stays at one entry.
        addDialog(a, "妈妈", "13900000011");
        waitFor("refusal", () -> "该联系人已添加".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, contacts().size());
    }

    UnlockActivity openUnlock() {
        signIn(ME);
        UnlockActivity a = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        list = a.findViewById(R.id.recyclerView);
        // The seed provides three plan options.
        waitFor("options", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return a;
    }

    boolean selected(int i) {
        return ((RadioButton) row(list, i).findViewById(R.id.rb_selected)).isChecked();
    }

    /** Picks the channel, waits for the trade and the SDK's answer; the order and the user stay unpaid. */
    void payWith(UnlockActivity a, int channel, String proId, String channelName) {
        a.findViewById(R.id.unlockButton).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem picks the channel list entry by index; the server records the matching
        // channel name on the trade.
        shadowOf(d).clickOnItem(channel);
        waitFor("trade", () -> server.orders.size() == 1);
        JSONObject order = server.orders.get(0);
        assertEquals(proId, order.getString("pro_id"));
        assertEquals(channelName, order.getString("channel"));
        // Only for channel 0 does the test wait until something is logged under the payResult tag.
        if (channel == 0) waitFor("Alipay's answer", () -> !ShadowLog.getLogsForTag("payResult").isEmpty());
        // Running the looper tasks already due lets any callback from the payment result finish
        // before the unpaid state is checked.
        idle(0);
        assertFalse(order.getBooleanValue("paid"));
        assertEquals(0, server.users.get(ME).getIntValue("vip"));
        assertFalse(UserManager.getInstance().isIsvip());
        assertFalse(a.isFinishing());
    }

    @Test
    public void unlockSelectsRecommendedMovesSelectionAndCreatesTrade() {
        UnlockActivity a = openUnlock();
        // Row 1 is the plan the seed marks as recommended, so it starts selected.
        assertEquals("季度会员", text(row(list, 1), R.id.tv_name));
        assertEquals("¥49.90", text(row(list, 1), R.id.tv_price));
        assertTrue(selected(1));
        assertFalse(selected(0));
        // Selecting row 0 must clear row 1, since one plan is selected at a time.
        row(list, 0).performClick();
        idle(0);
        assertTrue(selected(0));
        assertFalse(selected(1));
        payWith(a, 0, "vip_month", "alipay");
        TextView agreement = a.findViewById(R.id.descText);
        Spanned s = (Spanned) agreement.getText();
        // The first clickable span in the description text opens the payment agreement in
        // WebActivity.
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals("https://api-server.example/html/payment_agreement.html", waitForStarted(WebActivity.class).getStringExtra("URL"));
    }

    @Test
    public void withoutRecommendationFirstIsSelectedAndWechatStaysUnpaid() throws Exception {
        // Copies the seed with the recommend flag set to false, so no plan is recommended and row
        // 0 is selected by default.
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8")
                .replace("\"recommend\": true", "\"recommend\": false").getBytes("UTF-8"));
        // The running server is stopped before a new one on the edited seed replaces the shared
        // field that signIn and the screens use.
        server.stop();
        server = StubServer.start(0, seed.toString());
        UnlockActivity a = openUnlock();
        assertTrue(selected(0));
        assertFalse(selected(1));
        // Row 0 stays selected, so paying through channel 1 records the monthly plan under the
        // second channel name.
        payWith(a, 1, "vip_month", "wxpay");
    }
}
