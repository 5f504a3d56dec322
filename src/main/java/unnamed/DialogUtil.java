/*
 * Wraps the show and dismiss steps of a blocking progress dialog. The caller keeps the returned
 * dialog and later passes it to dismiss, which quietly ignores a null dialog or one already
 * closed.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
    /** Shows a non-cancelable progress dialog with the message. */
    public static Dialog showLoading(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
