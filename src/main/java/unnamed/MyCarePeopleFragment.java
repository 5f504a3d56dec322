/*
 * Shows the user and the people they follow in a searchable, pull-to-refresh list. Each load runs
 * loadUserInfo, fetches the user and stores it in UserManager, then calls loadMyCarePeople. That
 * method rebuilds myCarePeople with the user's own row at index 0, then either adds one extra row
 * (non-VIP) or requests the special-care list through CarePeopleLoadCallback. updateList filters
 * myCarePeople into filteredCarePeople, the list the adapter is built on, so both lists are
 * changed in place. The search field opens SearchActivity on focus, and that page's result sets
 * the keyword and searchMode.
 */
package unnamed;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.MessageEvent;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.model.response.ResMyCarePeople;
import com.torvovo.gps.model.response.ResTrackPosition;
import com.torvovo.gps.model.response.ResUser;
import com.torvovo.gps.server.LocationService;
import com.torvovo.gps.ui.Map.TraceActivity;
import com.torvovo.gps.ui.MyCarePeople.AddMyCarePeopleActivity;
import com.torvovo.gps.ui.SearchActivity;
import com.torvovo.gps.ui.UserCenter.UnlockActivity;
import com.torvovo.gps.widget.EditText_Clear;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCarePeopleFragment extends Fragment {
    /**
     * Callbacks reach this through getRefreshLayout so every load result can stop the spinner.
     */
    public SwipeRefreshLayout refreshLayout;

    /**
     * Index 0 is the user's own row seeded by loadMyCarePeople; server rows are appended after it
     * in response order.
     */
    public List<ResMyCarePeople> myCarePeople = new ArrayList<>();

    /**
     * The adapter holds this exact list instance, so updateList clears and refills it and never
     * replaces it.
     */
    public List<ResMyCarePeople> filteredCarePeople = new ArrayList<>();
    public EditText_Clear searchInput;

    public RecyclerView recyclerView;
    public MyCarePeopleAdapter adapter;
    /**
     * Set in onCreate; queryTrack uses it for the loading dialog.
     */
    public Context context;
    /**
     * Set from the "fuzzySearch" extra of the search page result. It is read only when a keyword
     * is present and the user is VIP.
     */
    public int searchMode = 0; // 0 精确检索，否则模糊检索

    /**
     * Because the subscription is sticky, registering at the end of onViewCreated also delivers
     * the last sticky MessageEvent, so a stored "eb_load_user_info" triggers a second load without
     * the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getEventBus(MessageEvent messageEvent) {
        if (TextUtils.equals(messageEvent.getMessage(), "eb_load_user_info")) {
            loadUserInfo(getActivity(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_care_people, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // queryTrack uses this cached value rather than calling getContext again.
        context = getContext();
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        Toolbar mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.tab_people_care));
        recyclerView = view.findViewById(R.id.carePeopleList);
        final Context activityContext = getActivity();
        view.findViewById(R.id.btnAddMyCarePeople).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventObject(activityContext, "ad_AddMyCarePeople", AnalyticsUtil.getEventParams("ad_AddMyCarePeople"));
                Intent intent = new Intent(getActivity(), AddMyCarePeopleActivity.class);
                startActivity(intent);
            }
        });

        searchInput = view.findViewById(R.id.searchInput);
        // 监听获得焦点事件
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus, not typing, is the trigger: gaining focus either handles a clear-icon
                // press or opens the search page.
                if (hasFocus) {
                    // 此处为得到焦点时的处理内容
                    // 这里可以复用清空图标的点击事件进行判断
                    if (getSearchInput(MyCarePeopleFragment.this).clearPressed) {// 表示点击了清空图标
                        // Dropping focus lets the next tap fire onFocusChange again; the list is
                        // then refiltered with whatever text the field now holds.
                        getSearchInput(MyCarePeopleFragment.this).clearFocus();
                        refreshList(MyCarePeopleFragment.this, getContext());
                        Log.e( "onFocusChange: ", "点击了ClickClearIcon");
                    } else {
                        // 跳到搜索页
                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("typeid", "1");
                        intent.putExtra("bundle", bundle);
                        // onActivityResult matches request code 0 to apply the returned keyword.
                        startActivityForResult(intent, 0);
                    }

                }
            }
        });
        // The first load shows the loading dialog.
        loadUserInfo(activityContext, true);

        // 注册分发事件
        EventBus.getDefault().register(this);
    }

    /**
     * Only updateList calls this, when it first builds the adapter, so pull-to-refresh works only
     * after the first list is shown. Each pull repeats the full user-then-list load with the
     * dialog.
     */
    public final void bindRefresh(final Context context) {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo(context, true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void loadUserInfo(final Context context, final boolean showProgress) {
        Log.e("MyCarePeopleFragment: ", LocationService.lastLatitude + "," + LocationService.lastLongitude);
        Log.e("MyCarePeopleFragment: ", "请求我关心的人");
        // No dialog is shown while the fragment is hidden. The dialog handle is stored in
        // BaseActivity.progressDialog, which the fetchUser callback dismisses.
        if (!isHidden()&&showProgress) {
            BaseActivity.progressDialog = DialogUtil.showLoading(context, context.getString(R.string.loading));
        }
        HttpClient.fetchUser(context, new HttpClient.ApiCallback() {
            @Override
            public void onResult(int code, String message, String data) {
                // The dialog and the pull spinner stop whatever the result code.
                DialogUtil.dismiss(BaseActivity.progressDialog);
                // 关闭下拉动画
                getRefreshLayout(MyCarePeopleFragment.this).setRefreshing(false);
                if (code == 0) {
                    ResUser resUser = JSON.parseObject(data, ResUser.class);
                    // 保存用户信息
                    UserManager.getInstance().setUserManagerFromResUser(resUser);
                    // User data must be stored first, because loadMyCarePeople reads cid,
                    // nickname, head icon and VIP state from UserManager.
                    loadMyCarePeople(context, showProgress);
                    // This is posted only after UserManager is updated, so subscribers read the
                    // new user data.
                    EventBus.getDefault().post(new MessageEvent("eb_user_info"));
                } else {
                    Log.e("MyCarePeopleFragment:", "loadData.getUserInfo" + getString(R.string.fail) + message + "," + data);
                    Toast.makeText(context, getString(R.string.fail) + "," + message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void loadMyCarePeople(final Context context, final boolean showProgress) {
        try {
            // Clearing before reseeding keeps repeated loads from duplicating rows;
            // CarePeopleLoadCallback appends to what this leaves.
            myCarePeople.clear();
            ResMyCarePeople resMyCarePeople = new ResMyCarePeople();
            resMyCarePeople.setIsUser(true);
            // queryTrack sends the row's cid as frid, also for the user's own track
            resMyCarePeople.setCid(UserManager.getInstance().getCid());
            resMyCarePeople.setNickname(UserManager.getInstance().getNickname());
            resMyCarePeople.setHeadicon(UserManager.getInstance().getHeadicon());
            // The own row takes battery and network from this device and coordinates from
            // DefaultLocation, not from the server.
            resMyCarePeople.setBattery(NetworkUtil.getBatteryLevel(context));
            resMyCarePeople.setNetwork(NetworkUtil.getNetworkType(context));
            resMyCarePeople.setLat(DefaultLocation.latitude);
            resMyCarePeople.setLng(DefaultLocation.longitude);
            myCarePeople.add(resMyCarePeople);

            SqliteUtil.getInstance(context).refresh();

            // Non-VIP users get no server list. One extra row built with ResMyCarePeople(2)
            // follows the own row, and the list is shown at once.
            if (!UserManager.getInstance().isIsvip()) {
                myCarePeople.add(new ResMyCarePeople(2));
                updateList(context);
                DefaultLocation.requestLocation(context, DefaultLocation.locationType, "", new DefaultLocation.LocationCallback() {
                    @Override
                    public void onLocated(int code, String message, String address) {
                        // The own row's address is filled in when the location lookup returns, and
                        // then the list is redrawn.
                        myCarePeople.get(0).setPosition(address);
                        refreshList(MyCarePeopleFragment.this, context);
                    }
                });
            } else {
                // loadUserInfo's dialog was already dismissed in its callback, so the dialog is
                // shown again for this request. With showProgress false the request runs silently.
                if (showProgress && !BaseActivity.progressDialog.isShowing()) {
                    BaseActivity.progressDialog = DialogUtil.showLoading(context, context.getString(R.string.loading));
                    getRefreshLayout(MyCarePeopleFragment.this).setRefreshing(true);
                }
                // CarePeopleLoadCallback receives the result; it appends to myCarePeople and
                // closes the dialog and spinner.
                HttpClient.getSpecCare(context, new CarePeopleLoadCallback(MyCarePeopleFragment.this, context));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 更新列表
     */
    public final void updateList(Context context) {
        String keyword = searchInput.getText().toString();
        filteredCarePeople.clear();
        // Filtering applies only to VIP users with a non-empty keyword; otherwise every row is
        // shown.
        if (TextUtils.isEmpty(keyword) || !UserManager.getInstance().isIsvip()) {
            filteredCarePeople.addAll(myCarePeople);
        } else {
            // 检索
            for (ResMyCarePeople resMyCarePeople : myCarePeople) {
                // The own row survives every search, so it stays at the top of the filtered list.
                if (resMyCarePeople.getIsUser()) {
                    filteredCarePeople.add(resMyCarePeople);
                } else if (searchMode == 0) { // 精确检索
                    if (keyword.equals(resMyCarePeople.getPhone())) {
                        filteredCarePeople.add(resMyCarePeople);
                    }
                } else {
                    // Fuzzy mode tries a phone substring first, then a case-insensitive nickname
                    // substring, so "ann" matches nickname "Anna".
                    if (resMyCarePeople.getPhone().contains(keyword)) {
                        filteredCarePeople.add(resMyCarePeople);
                    } else if (resMyCarePeople.getNickname().toLowerCase().contains(keyword.toLowerCase())) {
                        filteredCarePeople.add(resMyCarePeople);
                    }
                }
            }
        }
        // Adapter, listeners, refresh binding and RecyclerView setup run only on the first call.
        // Later calls just notify, since filteredCarePeople was refilled in place.
        if (adapter == null) {
            adapter = new MyCarePeopleAdapter(context, R.layout.my_care_people_item, filteredCarePeople);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ResMyCarePeople resMyCarePeople = null;
                    // The position is checked against the filtered list the adapter shows, not
                    // against myCarePeople.
                    if (position < filteredCarePeople.size()) {
                        resMyCarePeople = filteredCarePeople.get(position);
                        // A row of item type 1 opens a trace of type 0; any other row type leads
                        // to UnlockActivity.
                        if (resMyCarePeople.getItemType() == 1) {
                            showTrace(resMyCarePeople, 0);
                        } else {
                            context.startActivity(new Intent(context, UnlockActivity.class));
                        }
                    }
                }
            });
            // 注册子控件点击
            adapter.addChildClickViewIds(R.id.btnTrace12, R.id.btnTrace24, R.id.btnTrace48, R.id.iconSet, R.id.btnCall, R.id.lnCareSpecial);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Non-VIP users are sent to UnlockActivity for every child button before the
                    // position is even looked at.
                    if (!UserManager.getInstance().isIsvip()) {
                        startActivity(new Intent(getActivity(), UnlockActivity.class));
                        return;
                    }
                    if (position < filteredCarePeople.size()) {
                        ResMyCarePeople resMyCarePeople = filteredCarePeople.get(position);
                        switch (view.getId()) {
                            case R.id.btnCall:
                                try {
                                    // ACTION_DIAL only opens the dialer with the number filled in;
                                    // it does not place the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + resMyCarePeople.getPhone()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.btnTrace12:
                                // Each trace button logs its own analytics event and passes its
                                // own type: btnTrace12 passes 1, btnTrace24 passes 2, btnTrace48
                                // passes 3, iconSet passes 4.
                                MobclickAgent.onEventObject(getActivity(), "ad_12h", AnalyticsUtil.getEventParams("ad_12h"));
                                showTrace(resMyCarePeople, 1);
                                break;
                            case R.id.btnTrace24:
                                MobclickAgent.onEventObject(getActivity(), "ad_24h", AnalyticsUtil.getEventParams("ad_24h"));
                                showTrace(resMyCarePeople, 2);
                                break;
                            case R.id.btnTrace48:
                                MobclickAgent.onEventObject(getActivity(), "ad_48h", AnalyticsUtil.getEventParams("ad_48h"));
                                showTrace(resMyCarePeople, 3);
                                break;
                            case R.id.iconSet:
                                MobclickAgent.onEventObject(getActivity(), "ad_7d", AnalyticsUtil.getEventParams("ad_7d"));
                                showTrace(resMyCarePeople, 4);
                                break;
                            case R.id.lnCareSpecial: // 特别关心
                                toggleSpecialCare(context, resMyCarePeople);
                                break;
                        }
                    }
                }
            });
            bindRefresh(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示地图轨迹
     */
    public final void showTrace(ResMyCarePeople resMyCarePeople, int traceType) {
        // Start and end are 0 here; queryTrack puts them in the bundle only when traceType is 10.
        queryTrack(resMyCarePeople, traceType, 0, 0);
    }

    public void queryTrack(final ResMyCarePeople resMyCarePeople, final int traceType, final long startDateTime, final long endDateTime) {
        // 显示加载框
        BaseActivity.progressDialog = DialogUtil.showLoading(context, context.getString(R.string.loading));
        Map<String, String> params = new HashMap<>();
        // Only the cid is sent; the trace type is not part of the request and reaches
        // TraceActivity only through the bundle.
        params.put("frid", resMyCarePeople.getCid());
        HttpClient.trackPosition(getActivity(), params, new ResponseCallback() {
            @Override
            public void handleResponseFail(int statusCode, String message, String err) {
                // 关闭进度条
                BaseActivity.dismissHandler.sendEmptyMessageDelayed(1, 500);
                Log.e("~~~:", statusCode + "");
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int statusCode, String res_json) {
                // 关闭进度条
                BaseActivity.dismissHandler.sendEmptyMessageDelayed(1, 500);
                Log.d("~~~:", statusCode + "");
                List<ResTrackPosition> list = JSON.parseArray(res_json, ResTrackPosition.class);
                // Only the first returned point is used, as the lng/lat handed to TraceActivity;
                // an empty list shows the no-track message.
                if (list.size() > 0) {
                    ResTrackPosition item = list.get(0);
                    Intent intent = new Intent(getActivity(), TraceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", resMyCarePeople.getCid());
                    bundle.putString("phone", resMyCarePeople.getPhone());
                    bundle.putString("nickname", resMyCarePeople.getNickname());
                    // Tells TraceActivity whether the track belongs to the user's own row.
                    bundle.putBoolean("isMe", resMyCarePeople.getIsUser());
                    bundle.putDouble("lng", item.getLng());
                    bundle.putDouble("lat", item.getLat());
                    bundle.putInt("type", traceType);
                    if (traceType == 10) {
                        bundle.putLong("startDateTime", startDateTime);
                        bundle.putLong("endDateTime", endDateTime);
                    }
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_track), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 切换特别关心
     */
    public final void toggleSpecialCare(final Context context, final ResMyCarePeople resMyCarePeople) {
        Map<String, String> params = new HashMap<>();
        params.put("frid", resMyCarePeople.getCid());
        // The sent flag is the inverse of the current one: a row whose getSpecial() is true sends
        // "0", any other sends "1".
        params.put("special", resMyCarePeople.getSpecial() ? "0" : "1");
        HttpClient.postForm(context, "https://tracker.example/api/v1/center/spec_care", params, new ResponseCallback() {
            @Override
            public void handleResponseFail(int statusCode, String message, String err) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int statusCode, String res_json) {
                Toast.makeText(context, getString(R.string.success), Toast.LENGTH_SHORT).show();
                // 刷新人员列表
                loadUserInfo(context, false);
            }
        });
    }

    /**
     * Static accessors let the anonymous listeners and the separate callback classes reach
     * fragment fields and methods.
     */
    public static EditText_Clear getSearchInput(MyCarePeopleFragment fragment) {
        return fragment.searchInput;
    }

    /**
     * CarePeopleLoadCallback, RegeocodeCallback and the focus listener use this to refilter and
     * redraw.
     */
    public static void refreshList(MyCarePeopleFragment fragment, Context context) {
        fragment.updateList(context);
    }

    public static SwipeRefreshLayout getRefreshLayout(MyCarePeopleFragment fragment) {
        return fragment.refreshLayout;
    }

    public static void openTrace(MyCarePeopleFragment fragment, ResMyCarePeople resMyCarePeople, int traceType) {
        fragment.showTrace(resMyCarePeople, traceType);
    }

    public static void toggleSpecial(MyCarePeopleFragment fragment, Context context, ResMyCarePeople resMyCarePeople) {
        fragment.toggleSpecialCare(context, resMyCarePeople);
    }


    /**
     * 处理搜索页返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Request code 0 is the search page started on focus. Its result sets both the
                // keyword and the mode before the list is filtered again.
                // Focus is cleared for any result so the next tap on the field reopens the search
                // page through onFocusChange.
                searchInput.clearFocus();
                // Only a RESULT_OK result changes the keyword; any other result keeps the current
                // filter.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String searchStr = bundle.getString("searchStr");
                    // A returned 0 makes updateList use exact phone matching; any other value
                    // selects fuzzy matching.
                    searchMode = bundle.getInt("fuzzySearch");
                    searchInput.setText(searchStr);
                    searchInput.setClearIconVisible(true);
                    Log.e("返回", searchMode + "，" + searchStr);
                    refreshList(MyCarePeopleFragment.this, getContext());
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
