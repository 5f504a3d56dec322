/*
 * Shows a list fetched from the my_apply endpoint and lets the user invite a phone number or
 * delete an entry. loadApplyList fetches the list, rebuilds applyList and hands it to
 * setupAdapter, which attaches the adapter on the first load and only refreshes it afterwards. The
 * adapter calls back into onInviteClick, invitePhone and onDeleteClick; each of these posts a form
 * and, on success, reloads the list. When an invite fails with code 1006, control moves to
 * sendInviteSms, which opens the SMS composer with a server-supplied message. The inherited
 * progressDialog field is shared by all requests and overwritten by each new one.
 */
package com.torvovo.gps.ui.MyCarePeople;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.response.ResApplyItem;
import com.torvovo.gps.model.response.ResCheckver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.HttpClient;
import unnamed.MyCareAdapter;
import unnamed.MyCareItemListener;
import unnamed.DialogUtil;
import unnamed.ResponseCallback;

public class AddMyCarePeopleActivity extends BaseActivity implements View.OnClickListener, MyCareItemListener {
    public SwipeRefreshLayout refreshLayout;
    public List<ResApplyItem> applyList = new ArrayList<>();
    public MyCareAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Phone number taken from the launching intent's "phone" extra, so it is null if the extra is
     * absent. It is passed to the adapter on every setupAdapter call.
     */
    public String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(2131492892);
        phone = getIntent().getStringExtra("phone");

        ImageButton backImgButton = findViewById(2131296380);

        backImgButton.setOnClickListener(this);

        refreshLayout = findViewById(2131296811);

        // Pull-to-refresh reruns the same load. Both callbacks of loadApplyList stop the spinner,
        // so it never stays on after a failure.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadApplyList();
            }
        });

        recyclerView = findViewById(2131296676);
        loadApplyList();

    }

    public final void loadApplyList() {
        progressDialog = DialogUtil.showLoading(this, getString(2131820679));
        String url = "https://api.example/api/v1/center/my_apply";
        HttpClient.getWithParams(this, url, null, new ResponseCallback() {
            @Override
            public void handleResponseFail(int code, String extra, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void handleResponseSuccess(int code, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                refreshLayout.setRefreshing(false);
                List<ResApplyItem> _data = JSON.parseArray(strMsg, ResApplyItem.class);
                // The list is cleared and refilled in place, never reassigned, so the adapter
                // constructed with it on the first load is the one refreshed later by
                // notifyDataSetChanged.
                applyList.clear();
                // An entry built with ResApplyItem(1) always sits at index 0, ahead of the server
                // rows. A response of three items therefore gives four adapter rows.
                applyList.add(new ResApplyItem(1));
                applyList.addAll(_data);

                setupAdapter();
            }
        });
    }

    public final void setupAdapter(){
        // The first successful load creates the adapter, wires its listeners and attaches it with
        // a vertical layout manager. Later loads only reset the phone and notify, so listeners are
        // set once.
        if (adapter == null) {
            adapter = new MyCareAdapter(applyList);
            adapter.setMyCareItemListener(this);
            adapter.setItemClickListener(this);
            adapter.setPhone(phone);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setPhone(phone);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reached when an invite fails with code 1006. The loading dialog shown by invitePhone is
     * still up at that point, and either callback here dismisses it. The phone parameter hides the
     * field of the same name.
     */
    public void sendInviteSms(String phone) {
        HttpClient.checkVersion(this, new ResponseCallback() {

            @Override
            public void handleResponseFail(int code, String extra, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(AddMyCarePeopleActivity.this, extra, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int code, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                // Parse or launch errors are logged and swallowed. In that case the list is not
                // reloaded.
                try {
                    ResCheckver _data = JSON.parseObject(strMsg, ResCheckver.class);

                    // A smsto: URI with ACTION_SENDTO opens an SMS app addressed to the number.
                    // The sms_body is prefilled as sms_msg followed directly by share_url, with no
                    // separator.
                    Uri uri = Uri.parse("smsto:" + phone);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", _data.getSms_msg() + _data.getShare_url());
                    startActivity(it);
                    loadApplyList();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("getcheckver:", "" + ex.getMessage());
                }
            }
        });
    }

    @Override
    public void onInviteClick(ResApplyItem carePeople) {
        // The invite always goes to the row's own phone number.
        invitePhone(carePeople.getPhone());
    }

    @Override
    public void invitePhone(String phone) {
        progressDialog = DialogUtil.showLoading(this, getString(2131820679));
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);

        String url = "https://api.example/api/v1/center/invite";
        HttpClient.postForm(this, url, map, new ResponseCallback() {

            @Override
            public void handleResponseFail(int code, String extra, String strMsg) {
                // 1006: the number is not registered yet, invite by SMS instead
                if (code == 1006) {
                    sendInviteSms(phone);
                } else {
                    // Any other failure code dismisses the dialog here and shows the server's
                    // extra text.
                    DialogUtil.dismiss(progressDialog);
                    Toast.makeText(AddMyCarePeopleActivity.this, extra, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void handleResponseSuccess(int code, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(AddMyCarePeopleActivity.this, getString(2131820825), Toast.LENGTH_SHORT).show();
                loadApplyList();
            }
        });
    }

    @Override
    public void onDeleteClick(ResApplyItem carePeople) {
        progressDialog = DialogUtil.showLoading(this, getString(2131820679));
        Map map = new HashMap<>();
        // recid is sent as text, converted by string concatenation.
        map.put("recid", "" + carePeople.getRecid());
        String url = "https://api.example/api/v1/center/apply_del";
        HttpClient.postForm(this, url, map, new ResponseCallback() {

            @Override
            public void handleResponseFail(int code, String extra, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(AddMyCarePeopleActivity.this, extra, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int code, String strMsg) {
                DialogUtil.dismiss(progressDialog);
                // There is no toast on success; the reload is what shows the result.
                loadApplyList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button's id is matched; clicks on other views do nothing.
            case 2131296380:
                finish();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
