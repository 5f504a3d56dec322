/*
 * Handles the reply to the special-care list request started by
 * MyCarePeopleFragment.loadMyCarePeople. It closes the loading indicators, appends the parsed
 * people after the user's own row, stores non-user contacts in SQLite and redraws the list. Rows
 * with positive coordinates are then sent, in list order, to AddressUtil.regeocode, and
 * RegeocodeCallback pairs the returned addresses with rows by that same order.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.FriendsListManager;
import com.torvovo.gps.model.response.ResMyCarePeople;

import java.util.ArrayList;
import java.util.List;

/**
 * 关心的人加载监听回调
 */
public class CarePeopleLoadCallback extends HttpClient.ApiCallback {
    /**
     * RegeocodeCallback reaches the fragment's rows through this field after the geocode reply.
     */
    public final MyCarePeopleFragment fragment;
    public final Context context;

    public CarePeopleLoadCallback(MyCarePeopleFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResult(int code, String message, String data) {
        // Both indicators stop first, so they close on success, on parse failure and on error
        // codes alike.
        DialogUtil.dismiss(BaseActivity.progressDialog);
        MyCarePeopleFragment.getRefreshLayout(fragment).setRefreshing(false);
        if (code == 0) {
            try {
                List<ResMyCarePeople> list = JSON.parseArray(data, ResMyCarePeople.class);
                // 添加到缓存
                FriendsListManager.getInstance().addAll(list);

                if (list != null) {
                    // The rows are appended rather than assigned, because loadMyCarePeople has
                    // already cleared the list and put the user's own row at index 0.
                    fragment.myCarePeople.addAll(list);
                }

                if (fragment.myCarePeople.size() > 0) {
                    List<String> locations = new ArrayList<>();
                    for (ResMyCarePeople model : fragment.myCarePeople) {
                        // Only rows with both values above zero are geocoded, including the own
                        // row. The string is "lng,lat", so lat 30.5 and lng 114.3 give
                        // "114.3,30.5".
                        if (model.getLat() > 0 && model.getLng() > 0) {
                            locations.add(model.getLng() + "," + model.getLat());
                        }
                        // A failed save is logged and the loop goes on with the next row.
                        try {
                            if (!model.getIsUser()) {
                                SqliteUtil.getInstance(context).saveFriend(model.getCid(), model.getNickname(), model.getPhone());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("SQLiteUtil: ", e.getMessage());
                        }
                    }
                    // The list is shown before any address arrives; RegeocodeCallback redraws it
                    // once positions are set.
                    MyCarePeopleFragment.refreshList(fragment, context);
                    if (locations.size() > 0) {
                        AddressUtil.regeocode(context, locations, new RegeocodeCallback(this));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, fragment.getString(R.string.fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("getMyCarePeople:", message);
            // On an error code the toast shows the data string, and the message goes only to the
            // log.
            Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
        }

    }
}
