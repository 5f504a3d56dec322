/*
 * Shows the settings screen: a fixed four-entry menu in a RecyclerView and the app version label,
 * which reveals an extra build suffix after five quick taps. Item taps dispatch on each item's
 * numeric id. Ids 7 and 8 open web pages, 9 asks for confirmation and then posts to the logout
 * endpoint, and 10 goes straight to the login screen. The logout request redirects to login
 * whether it succeeds or fails.
 */
package com.torvovo.gps.ui.UserCenter;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.UserCenter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AnalyticsUtil;
import unnamed.ConfirmDialog;
import unnamed.DialogUtil;
import unnamed.HttpClient;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.ResponseCallback;
import unnamed.UserCenterAdapter;

public class SettingsActivity extends BaseActivity {

    private UserCenterAdapter userCenterAdapter;
    private RecyclerView recyclerView;
    /**
     * Uptime stamps of the last five taps on the version label, oldest first; every slot starts at
     * zero.
     */
    private long[] clickHits = new long[5];
    /**
     * The same list object is handed to the adapter, so refreshMenuItems refills it in place
     * instead of replacing it.
     */
    private List<UserCenter> items = new ArrayList<UserCenter>();
    private List<UserCenter> defaultMenuItems = null;
    /**
     * Built once and then cached. The ids 7 to 10 given here are the values the click switch in
     * initAdapter dispatches on.
     */
    private List<UserCenter> getDefaultMenuItems(){
        if(defaultMenuItems == null){
            defaultMenuItems = new ArrayList<>();
            defaultMenuItems.add(new UserCenter(7, false, R.drawable.ic_module_user_setting, R.string.settings_item_privacy));
            defaultMenuItems.add(new UserCenter(8, false, R.drawable.icon_item_user_seting_agreement, R.string.settings_item_disclaimer));
            defaultMenuItems.add(new UserCenter(9, false, R.drawable.ic_module_user_setting_logoff, R.string.settings_item_logoff));
            defaultMenuItems.add(new UserCenter(10, false, R.drawable.ic_module_user_setting_exit, R.string.settings_item_logout));
        }
        return defaultMenuItems;
    }

    /**
     * The first call creates the adapter, layout manager and click listener; later calls only call
     * notifyDataSetChanged, so the listener is attached once. Any exception is logged and
     * swallowed.
     */
    private void initAdapter(Context context) {
        try{
            if (userCenterAdapter == null) {
                userCenterAdapter = new UserCenterAdapter(context,R.layout.item_my_item,items);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(userCenterAdapter);
                userCenterAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        UserCenter mUserCenter = (UserCenter) adapter.getItem(position);
                        // getItemName returns the numeric id set in getDefaultMenuItems, which is
                        // why the cases are integers.
                        switch (mUserCenter.getItemName()) {
                            case 7:
                                openWebPage(context, "https://service.example/html/user_protocal.html", getString(R.string.settings_item_privacy), 180);
                                break;
                            case 8:
                                openWebPage(context, "https://service.example/html/privacy_agreement.html", getString(R.string.settings_item_disclaimer), 180);
                                break;
                            case 9:
                                MobclickAgent.onEventObject(context, "ad_settings_logoff", AnalyticsUtil.getEventParams("ad_settings_logoff"));
                                showLogoutDialog(context);
                                break;
                            case 10:
                                // Item 10 redirects at once without a server call; only item 9
                                // goes through the confirmation and requestLogout.
                                HttpClient.redirectToLogin(context);
                                break;
                        }
                    }
                });
            } else {
                userCenterAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            Log.e("initAdapter异常了", "initAdapter异常了");
            e.printStackTrace();
        }
    }

    private void refreshMenuItems(Context context)
    {
        items.clear();
        items.addAll(getDefaultMenuItems());
        initAdapter(context);
    }

    /**
     * Posts an empty form. Both callbacks close the loading dialog and redirect to login, so a
     * failed request still takes the user to the login screen.
     */
    private void requestLogout(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        progressDialog = DialogUtil.showLoading(context, context.getString(R.string.request_alert));
        HttpClient.postForm(context, "https://service.example/api/v1/center/logout", params, new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int responseCode, String responseMessage) {
                DialogUtil.dismiss(progressDialog);
                Log.d("~~~:", "" + responseMessage);
                HttpClient.redirectToLogin(context);
            }

            @Override
            public void handleResponseFail(int responseCode, String errorMsg, String errorResponse) {
                DialogUtil.dismiss(progressDialog);
                Log.e("~~~:", "" + responseCode);
                HttpClient.redirectToLogin(context);
            }
        });

    }

    /**
     * The cancel handler does nothing; confirm calls requestLogout with the same context this
     * dialog was built with.
     */
    private void showLogoutDialog(final Context context) {
        ConfirmDialog mConfirmDialog = new ConfirmDialog(context);
        mConfirmDialog.setTitle(getString(R.string.settings_item_logoff));
        mConfirmDialog.setMessage(getString(R.string.logout_message));
        mConfirmDialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog.OnNegativeClickListener() {

            @Override
            public void onClick(ConfirmDialog dialog) {
                // 取消时不做处理
            }
        });
        mConfirmDialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog.OnPositiveClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                requestLogout(context);
            }
        });
        mConfirmDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.my_item_recycler_view);
        final TextView versionText = findViewById(R.id.version_text);
        final String versionInfo = String.format(getString(R.string.settings_version_text), AnalyticsUtil.getAppVersion(this));
        versionText.setText(versionInfo);
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the history left by one, dropping the oldest stamp, so the newest tap can
                // go in the last slot.
                System.arraycopy(clickHits, 1, clickHits, 0, clickHits.length - 1);  //从第2位置拷贝数据
                //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间不超过1000毫秒，即连续5次点击
                clickHits[clickHits.length - 1] = SystemClock.uptimeMillis();
                Log.e("mHits", "onClick: " + clickHits[0]);
                // Five taps within 1000 ms trigger this. For example, taps at 5000, 5200, 5400,
                // 5600 and 5900 ms give 5900 - 5000 = 900. Until five taps have been recorded the
                // first slot still holds 0, so the difference is the whole uptime.
                if (clickHits[clickHits.length - 1] - clickHits[0] <= 1000) {
                    // After the reset another five fresh taps are needed. The label is rebuilt
                    // from versionInfo rather than appended to the current text, so repeated
                    // triggers do not stack the suffix.
                    clickHits = new long[5]; //重新初始化数组
                    versionText.setText(versionInfo + "_android33_0(2020/12/25 16:54:00)");
                    Log.e("mHits", ""+versionText.getText());
                }
            }
        });
        // Runs after recyclerView is looked up above, since initAdapter sets its layout manager
        // and adapter.
        refreshMenuItems(this);
        getDefaultMenuItems();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy: ","SettingsActivity销毁了");
    }
}
