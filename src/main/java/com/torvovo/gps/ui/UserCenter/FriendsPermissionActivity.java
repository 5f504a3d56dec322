/*
 * Lists care contacts from the care_list endpoint and lets the user open a contact's nickname
 * screen, delete a contact after confirming, or toggle its hide flag. loadCareList fetches the
 * data into careList and calls setupAdapter, which builds and attaches the adapter once and
 * afterwards only notifies it. Deletes and hide toggles post a form and then reload quietly with
 * loadCareList(false); a matching EventBus message does the same. The activity registers for
 * EventBus at the end of onCreate and unregisters in onDestroy. The inherited progressDialog field
 * is reused by every request that shows a loading dialog.
 */
package com.torvovo.gps.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.MessageEvent;
import com.torvovo.gps.model.response.ResCareList;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torvovo.gps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.CareItemListener;
import unnamed.HttpClient;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import unnamed.ConfirmDialog;
import org.greenrobot.eventbus.EventBus;
import unnamed.ResponseCallback;
import unnamed.DialogUtil;
import org.greenrobot.eventbus.Subscribe;
import unnamed.CareListAdapter;

public class FriendsPermissionActivity extends BaseActivity implements View.OnClickListener, CareItemListener {

    public SwipeRefreshLayout refreshLayout;
    /**
     * Filled in place by loadCareList. onItemChildClick indexes it by adapter position, so its
     * order must match the rows shown.
     */
    public List<ResCareList> careList = new ArrayList<>();
    public CareListAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(2131492897);
        ImageButton backImgButton = findViewById(2131296380);
        backImgButton.setOnClickListener(this);

        refreshLayout = findViewById(2131296811);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user pull shows the loading dialog as well as the swipe spinner.
                loadCareList(true);
            }
        });

        recyclerView = findViewById(2131296730);
        loadCareList(true);

        // Registration happens after the first load has started. Because the subscriber is sticky,
        // a matching event posted earlier is delivered right away and starts a second, silent
        // load.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so the handler can touch views; any other message text is
     * ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getEventBus(MessageEvent event) {
        if (TextUtils.equals(event.getMessage(), "eb_MyCarePeople_Fragment")) {
            loadCareList(false);
        }
    }

    /**
     * showLoading is false for background refreshes, so no dialog is created. dismiss may
     * then receive a dialog left over from an earlier call.
     */
    public final void loadCareList(boolean showLoading) {
        if (showLoading) {
            progressDialog = DialogUtil.showLoading(this, getString(2131820679));
        }

        String url = "https://api.example/api/v1/center/care_list";
        HttpClient.getWithParams(this, url, null, new ResponseCallback() {
            @Override
            public void handleResponseFail(int code, String extra, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                // Stops the swipe spinner whether or not a pull started it.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void handleResponseSuccess(int code, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                refreshLayout.setRefreshing(false);
                List<ResCareList> _data = JSON.parseArray(strMsg, ResCareList.class);
                careList.clear();
                // An empty array leaves careList empty, and the adapter then shows the empty view
                // set in setupAdapter.
                careList.addAll(_data);

                setupAdapter();
            }
        });
    }

    public final void setupAdapter() {
        if (adapter == null) {
            adapter = new CareListAdapter(careList);
            // The activity serves as both the care-item listener and the adapter listener.
            adapter.setCareItemListener(this);
            adapter.setAdapterListener(this);

            // The empty view is inflated here, as the adapter is not yet attached to the list.
            adapter.setEmptyView(getLayoutInflater().inflate(R.layout.layout_empty, null));
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // position is the adapter position, used directly as an index into careList.
                    ResCareList careModel = careList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", careModel.getCid());
                    bundle.putString("iconUrl", careModel.getHeadicon());
                    bundle.putString("nickName", careModel.getNickname());
                    Intent intent = new Intent(FriendsPermissionActivity.this, NickNameActivity.class);
                    intent.putExtras(bundle);
                    // The same bundle, carrying cid, iconUrl and nickName, goes in both as intent
                    // extras and as the startActivity options argument.
                    startActivity(intent, bundle);
                }
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == 2131296380) {
            finish();
        }
    }

    @Override
    public void onDeleteClick(ResCareList carePeople) {
        showDeleteConfirm(this, carePeople);
    }

    public final void showDeleteConfirm(Context context, ResCareList carePeople) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitle(getString(2131820640));
        confirmDialog.setMessage(getString(2131820639));
        // The negative handler is empty, so cancelling sends no request.
        confirmDialog.setNegativeButton(getString(2131820637), new ConfirmDialog.OnNegativeClickListener() {
            @Override
            public void onClick(ConfirmDialog dlg) {

            }
        });

        confirmDialog.setPositiveButton(getString(2131820638), new ConfirmDialog.OnPositiveClickListener() {
            @Override
            public void onClick(ConfirmDialog dlg) {
                // Only the positive button reaches removeFriend, so every delete passes through
                // this dialog.
                removeFriend(carePeople);
            }
        });
        confirmDialog.show();
    }

    public final void removeFriend(ResCareList carePeople) {

        progressDialog = DialogUtil.showLoading(this, getString(2131820679));
        Map map = new HashMap<>();
        // The contact's cid is sent as frid, converted to text by concatenation.
        map.put("frid", "" + carePeople.getCid());
        String url = "https://api.example/api/v1/center/friend_del";
        HttpClient.postForm(this, url, map, new ResponseCallback() {

            @Override
            public void handleResponseFail(int code, String extra, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(FriendsPermissionActivity.this, extra, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int code, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                // Reloads without a second dialog; the one shown above has just been dismissed.
                loadCareList(false);
            }
        });

    }

    @Override
    public void onHideToggle(ResCareList carePeople) {
        // No loading dialog is shown here, so progressDialog is left untouched.
        Map map = new HashMap<>();
        // The cid goes in as returned, whereas removeFriend converts it into a string first.
        map.put("frid", carePeople.getCid());
        // Sends the opposite of the current flag: hide 0 sends "1", and hide 1 sends "0".
        map.put("hide", "" + (1 - carePeople.getHide()));

        String url = "https://api.example/api/v1/center/friends";
        HttpClient.postForm(this, url, map, new ResponseCallback() {

            @Override
            public void handleResponseFail(int code, String extra, String strMsg) {
                Toast.makeText(FriendsPermissionActivity.this, extra, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int code, String strMsg) {

                Toast.makeText(FriendsPermissionActivity.this, getString(2131820825), Toast.LENGTH_SHORT).show();
                // The row changes only through this reload; carePeople itself is never modified.
                loadCareList(false);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a registration is recorded, so a second unregister is not
        // attempted.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
