/*
 * Offers the map types as a one-choice list in a system alert dialog and reports the tapped row's
 * position to a listener set beforehand. The caller owns what the number means.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Picks the map type; the listener gets the row index: 0 normal, 1 satellite, 2 night. */
public class MapTypeDialog {
    public interface Listener {
        void setMapType(int mapType);
    }

    private final Context context;
    /**
     * May stay null, in which case a tap only closes the list.
     */
    private Listener listener;

    public MapTypeDialog(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.ly_map_type)
                .setItems(R.array.map_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based row, so picking the second entry sends 1.
                        if (listener != null) listener.setMapType(which);
                    }
                })
                .show();
    }
}
