/*
 * Wraps an AlertDialog.Builder: callers set a title, a message and two buttons, then call show.
 * The button callbacks receive this wrapper, not the platform dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialog {
    public interface OnNegativeClickListener {
        void onClick(ConfirmDialog dialog);
    }

    public interface OnPositiveClickListener {
        void onClick(ConfirmDialog dialog);
    }

    /**
     * Every setter writes into this builder, so a setter called after show does not change a
     * dialog already showing.
     */
    private final AlertDialog.Builder builder;

    public ConfirmDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setNegativeButton(String text, final OnNegativeClickListener listener) {
        builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The dialog closes after the callback returns, since the builder's buttons
                // dismiss it.
                if (listener != null) listener.onClick(ConfirmDialog.this);
            }
        });
    }

    public void setPositiveButton(String text, final OnPositiveClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) listener.onClick(ConfirmDialog.this);
            }
        });
    }

    /**
     * Each call creates and shows a new dialog from the same builder settings.
     */
    public void show() {
        builder.show();
    }
}
