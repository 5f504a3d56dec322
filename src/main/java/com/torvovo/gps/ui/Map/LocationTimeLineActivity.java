/*
 * Shows a timeline of location entries for one id between a start and end time. onCreate reads the
 * times and id from the intent extras, puts the formatted times in the header and starts the first
 * load. loadTimeline requests the timeline while a loading dialog shows; on success it refills the
 * shared list and passes the entry count to updateAdapter. Pull-to-refresh reruns the same
 * request.
 */
package com.torvovo.gps.ui.Map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.response.ResLocationTimeLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DialogUtil;
import unnamed.HttpClient;
import unnamed.ResponseCallback;
import unnamed.TimeLineAdapter;

public class LocationTimeLineActivity extends BaseActivity implements View.OnClickListener {

    public String startFormat;
    public String endFormat;
    public String startStr;
    public String endStr;
    public String cid;

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * reassigned.
     */
    public List<ResLocationTimeLine> timeLineList = new ArrayList<>();

    public SwipeRefreshLayout swipeRefreshLayout;

    public RecyclerView recyclerView;

    public TimeLineAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_timeline);

        // The launching intent must carry all five string extras: the Format values are only
        // displayed, while the Str values and cid are sent as request parameters.
        Bundle extras = getIntent().getExtras();
        startFormat = extras.getString("startFormat");
        endFormat = extras.getString("endFormat");
        startStr = extras.getString("startStr");
        endStr = extras.getString("endStr");
        cid = extras.getString("cid");

        TextView startView = findViewById(R.id.textview_startdate);
        startView.setText(startFormat);
        TextView endView = findViewById(R.id.textview_enddate);
        endView.setText(endFormat);

        ImageButton cancelBtn = findViewById(R.id.imagebtn_cancel);
        cancelBtn.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swipLayout);
        // Refresh reuses the normal load path, and both callbacks stop the refresh spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadTimeline();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);

        loadTimeline();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void loadTimeline(){

        // The dialog is kept in a static field of BaseActivity so either callback can dismiss it.
        BaseActivity.progressDialog = DialogUtil.showLoading(this, this.getString(R.string.waiting));
        Map<String, String> params = new HashMap<String, String>();
        params.put("start", startStr);
        params.put("end", endStr);
        params.put("frid", cid);
        HttpClient.getWithParams(this, "https://bantu.bojiekeji.net/api/v1/track/timeline", params, new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int code, String responseString) {

                DialogUtil.dismiss(BaseActivity.progressDialog);

                swipeRefreshLayout.setRefreshing(false);

                List<ResLocationTimeLine> entries = JSON.parseArray(responseString, ResLocationTimeLine.class);

                // Clearing first makes each load replace the results rather than append, so 5
                // entries followed by a load of 3 leaves 3.
                timeLineList.clear();

                if (entries.size() > 0){

                    timeLineList.addAll(entries);
                }

                // For an empty array the list ends up empty and 0 is passed here.
                updateAdapter(entries.size());
            }

            @Override
            public void handleResponseFail(int code, String message, String content) {

                // On failure the list and adapter are left as they were, so earlier results stay
                // on screen.
                DialogUtil.dismiss(BaseActivity.progressDialog);

                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The first call attaches the layout manager and adapter. Later calls reuse the adapter, which
     * already sees the refilled list, and only update the index and notify a full data change.
     */
    public final void updateAdapter(int index){
        if (adapter == null) {

            adapter = new TimeLineAdapter(timeLineList);
            adapter.setIndex(index);

            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);

        }else {

            adapter.setIndex(index);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the cancel button is registered with this listener, and it closes the screen.
            case R.id.imagebtn_cancel:
                finish();
                break;
        }
    }
}
