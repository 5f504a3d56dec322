/*
 * Asks for a contact's name and phone. When both are non-empty, it posts them to the contact_add
 * endpoint. On success the listener reloads the contacts; on failure the server's message appears
 * as a toast. The dialog closes before the request is sent, so the input is gone if the request
 * fails.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/** Asks for an emergency contact's name and phone and adds it on the server. */
public class ContactPickerDialog {
    public interface ContactPickerListener {
        void onContactsRefresh();
    }

    private final Context context;
    private ContactPickerListener listener;

    public ContactPickerDialog(Context context) {
        this.context = context;
    }

    public void setListener(ContactPickerListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Inflated with no parent because the AlertDialog attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_contact_picker, null);
        final EditText nameInput = view.findViewById(R.id.et_contact_name);
        final EditText phoneInput = view.findViewById(R.id.et_contact_phone);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.emergency_contacts_menu_my)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, null)
                .show();
        // Set after show so that empty input keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so text of only spaces counts as empty.
                String n = nameInput.getText().toString().trim();
                String p = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(n) || TextUtils.isEmpty(p)) {
                    Toast.makeText(context, R.string.contact_input_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed before the request starts, so its confirm button cannot
                // send a second one.
                dialog.dismiss();
                addContact(n, p);
            }
        });
    }

    private void addContact(String n, String p) {
        Map<String, String> params = new HashMap<>();
        params.put("name", n);
        params.put("phone", p);
        // Sent as form fields "name" and "phone". The listener is read when the response arrives,
        // so a listener set after show is still used.
        HttpClient.postForm(context, "https://api.gpstrack.example/api/v1/center/contact_add", params, new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int code, String data) {
                if (listener != null) listener.onContactsRefresh();
            }

            @Override
            public void handleResponseFail(int code, String message, String content) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
