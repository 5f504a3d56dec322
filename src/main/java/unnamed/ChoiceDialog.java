/*
 * Shows a titled list dialog and reports the index of the tapped item.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A list of choices with a cancel button; cancelText null uses the default "取消". */
public class ChoiceDialog {
    public interface OnChoiceListener {
        void onChoice(int which);
    }

    /**
     * Returns a dialog that is already showing. Tapping an item closes it. cancelListener runs
     * when the dialog is cancelled, for example by back; the cancel button itself only dismisses.
     */
    public static AlertDialog show(Context context, String title, String[] items, String cancelText,
                                   final OnChoiceListener listener, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items.
                        if (listener != null) listener.onChoice(which);
                    }
                })
                .setNegativeButton(cancelText != null ? cancelText : context.getString(R.string.cancel), null)
                .setOnCancelListener(cancelListener)
                .show();
    }
}
