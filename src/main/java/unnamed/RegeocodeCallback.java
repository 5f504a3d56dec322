/*
 * Writes reverse-geocoded addresses onto the fragment's myCarePeople rows and redraws the list.
 * Addresses are matched purely by order: the n-th row with both coordinates above zero gets the
 * n-th address.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvovo.gps.model.response.ResMyCarePeople;
import com.torvovo.gps.model.response.ResRegeocode;

import java.util.List;

/**
 * 将经纬度换为地址的回调监听
 */
public class RegeocodeCallback extends AddressUtil.Callback {

    public final CarePeopleLoadCallback loadCallback;

    public RegeocodeCallback(CarePeopleLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onResult(int code, String message, String data) {
        if (code == 0) {
            List<ResRegeocode> addresses = JSON.parseArray(data, ResRegeocode.class);
            int index = 0;
            // Example: rows own (31.2,121.4), A (0,0), B (22.5,114.0) were sent as two locations.
            // Address 0 goes to the own row, A is skipped, and address 1 goes to B. The pairing
            // holds only while myCarePeople keeps the rows and order it had when the request was
            // made.
            for (int i = 0, size = loadCallback.fragment.myCarePeople.size(); i < size; ++i) {
                ResMyCarePeople model = loadCallback.fragment.myCarePeople.get(i);
                Log.i("~~", String.valueOf(model.getLat()));
                // Skips exactly the rows that CarePeopleLoadCallback did not send (not above 0).
                if (model.getLat() <= 0 || model.getLng() <= 0) {
                    continue;
                }
                model.setPosition(addresses.get(index).getFormatted_address());
                index++;
            }
            MyCarePeopleFragment.refreshList(loadCallback.fragment, loadCallback.context);
        } else {
            Toast.makeText(loadCallback.context, loadCallback.fragment.getString(R.string.fail), Toast.LENGTH_SHORT).show();
        }
    }
}
