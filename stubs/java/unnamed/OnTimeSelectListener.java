// Part of the Android-PickerView stand-in (see TimePickerView), used because that library is not served by any reachable registry.
package unnamed;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
