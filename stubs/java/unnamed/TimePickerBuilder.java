// Stand-in for Android-PickerView's TimePickerBuilder, used because that library is not served by any reachable registry.
package unnamed;

import android.content.Context;

import java.util.Calendar;

public class TimePickerBuilder {
    final Context context;
    final OnTimeSelectListener listener;
    boolean[] type = {true, true, true, true, true, false};
    Calendar start, end;
    String submitText = "OK", cancelText = "Cancel";

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Which of year, month, day, hour, minute, second are shown (seconds cannot be picked here). */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setRangeDate(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    /** Visible wheel rows; the platform spinners used here have a fixed height, so this changes nothing. */
    public TimePickerBuilder setItemCount(int count) {
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        submitText = text;
        return this;
    }

    public TimePickerBuilder setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
