/*
 * Shows a dialog at the bottom of the screen with one trace record's phone, country, address, time
 * and possibly coordinates, plus a single action button. setTraceInfo must be called before the
 * dialog is shown, because onCreate reads the record from its weak reference. If the record is
 * gone, onCreate leaves the views unfilled. The button label depends on whether the current user
 * is VIP and whether the record is a friend. Pressing the button calls the Listener's
 * onTraceRequested and then dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.model.response.ResTraceLookFor;

import java.lang.ref.WeakReference;

public class TrackMenuDialog extends Dialog implements View.OnClickListener {


    public TextView phoneView;
    public TextView countryView;
    public TextView addressView;
    public TextView timeView;
    public TextView coordView;
    public Button actionButton;
    /**
     * Held weakly and read once, in onCreate.
     */
    public WeakReference<ResTraceLookFor> lookForRef;
    public WeakReference<Context> contextRef;
    public WeakReference<Listener> callbackRef;
    public TextView coordLabelView;

    public TrackMenuDialog(Context context) {
        super(context, R.style.ShowReselectDialog);
        contextRef = new WeakReference<>(context);
    }

    public void setListener(Listener callback) {
        callbackRef = new WeakReference<>(callback);
    }

    public void setTraceInfo(ResTraceLookFor lookForInfo) {
        lookForRef = new WeakReference<>(lookForInfo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the ok button has this listener attached; the callback is optional and may have
        // been garbage-collected.
        if (id == R.id.ok) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onTraceRequested();
            }
            // The dialog dismisses even when no callback is set.
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_track_menu);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        // Anchors the dialog to the bottom edge at full width, raised 220 pixels by the y offset.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.y = 220;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        ResTraceLookFor info = lookForRef.get();
        // Without a record, the views are neither looked up nor filled, and the button gets no
        // click handler.
        if (info == null) {
            return;
        }
        phoneView = findViewById(R.id.tv_phone);
        countryView = findViewById(R.id.tv_country);
        addressView = findViewById(R.id.tv_address);
        timeView = findViewById(R.id.tv_time);
        coordView = findViewById(R.id.tv_coord);
        coordLabelView = findViewById(R.id.tv_coord_label);
        actionButton = findViewById(R.id.ok);
        actionButton.setOnClickListener(this);

        //显示函数
        phoneView.setText(info.getPhone());
        // Country and operator are joined with no separator between them.
        countryView.setText(info.getCountry() + info.getOperator());
        addressView.setText(info.getAddress());
        // The timestamp is in seconds, so it is scaled to milliseconds and shown as year, month,
        // day, hour and minute.
        String timeText = DateFormatter.formatTime(info.getTimestamp() * 1000L, "yyyy年MM月dd日 HH:mm");
        timeView.setText(timeText);
        // The coordinates start hidden and are shown only for a friend whose latitude and
        // longitude are both positive. For example, lat 30.5 and lng 114.3 show as "30.5,114.3",
        // while a negative longitude keeps them hidden.
        coordLabelView.setVisibility(View.INVISIBLE);
        coordView.setVisibility(View.INVISIBLE);
        if (info.isIs_friend() && info.getLat() > 0 && info.getLng() > 0) {
            coordLabelView.setVisibility(View.VISIBLE);
            coordView.setVisibility(View.VISIBLE);
            String coordText = String.valueOf(info.getLat()) + "," + String.valueOf(info.getLng());
            coordView.setText(coordText);
        }
        //vip且是好友
        if (UserManager.getInstance().isIsvip() && info.isIs_friend()) {
            // The four branches cover every combination of VIP and friend, so the label is always
            // set.
            actionButton.setText(R.string.set_more_traces);
            //非vip且是好友
        } else if (!UserManager.getInstance().isIsvip() && info.isIs_friend()) {
            actionButton.setText(R.string.reset_trace);
            //非vip且非好友
        } else if (!UserManager.getInstance().isIsvip() && !info.isIs_friend()) {
            actionButton.setText(R.string.delete_trace);
            //vip且非好友
        } else if (UserManager.getInstance().isIsvip() && !info.isIs_friend()) {
            actionButton.setText(R.string.add_traces);
        }
    }

    public interface Listener {
        void onTraceRequested();
    }
}
