// Stand-in for Android-PickerView's TimePickerView, used because that library is not served by any reachable registry:
// a dialog with the platform's date and time spinners, kept within the builder's range.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder b;
    private Calendar date = Calendar.getInstance();
    private String title;

    TimePickerView(TimePickerBuilder builder) {
        b = builder;
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void show() {
        // Holo theme: its pickers are spinners, like the library's wheels.
        Context themed = new ContextThemeWrapper(b.context, android.R.style.Theme_Holo_Light_Dialog);
        final DatePicker datePicker = new DatePicker(themed);
        final TimePicker timePicker = new TimePicker(themed);
        if (b.start != null) {
            datePicker.setMinDate(b.start.getTimeInMillis());
        }
        if (b.end != null) {
            datePicker.setMaxDate(b.end.getTimeInMillis());
        }
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
        boolean[] t = b.type;
        // The library hides each wheel by its own flag, but here flags only show or hide a whole
        // picker: any one of year, month or day shows the full date picker.
        datePicker.setVisibility(t[0] || t[1] || t[2] ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(t[3] || t[4] ? View.VISIBLE : View.GONE);
        LinearLayout layout = new LinearLayout(b.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        new AlertDialog.Builder(b.context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(b.cancelText, null)
                .setPositiveButton(b.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar c = Calendar.getInstance();
                        c.clear();
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        // The time spinners know no range: a time outside it is moved to its nearest end.
                        if (b.start != null && c.before(b.start)) {
                            c = (Calendar) b.start.clone();
                        }
                        if (b.end != null && c.after(b.end)) {
                            c = (Calendar) b.end.clone();
                        }
                        b.listener.onTimeSelect(c.getTime(), null);
                    }
                })
                .show();
    }
}
