/*
 * Screen listing saved remind places. onCreate binds a quick adapter to remindList, wires the add
 * button and row taps to openEdit, and loads the list. loadRemindList replaces the list contents
 * from the server reply and redraws the adapter. The edit screen is started with request code 1,
 * which onActivityResult checks before it reloads.
 */
package com.torvovo.gps.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.response.ResRemindCoordinate;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogUtil;
import unnamed.HttpClient;
import unnamed.ResponseCallback;

/**
 * 提醒坐标列表：添加或编辑后（RESULT_OK）重新加载。
 */
public class RemindCoordinateListActivity extends BaseActivity {
    /**
     * The adapter holds this same list object, so the list must be changed in place with clear and
     * addAll, never reassigned.
     */
    public List<ResRemindCoordinate> remindList = new ArrayList<>();
    public BaseQuickAdapter<ResRemindCoordinate, BaseViewHolder> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_coordinate_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEdit(null);
            }
        });

        adapter = new BaseQuickAdapter<ResRemindCoordinate, BaseViewHolder>(R.layout.item_remind_coordinate, remindList) {
            @Override
            protected void convert(BaseViewHolder holder, ResRemindCoordinate item) {
                // Each row shows only the title and the address; the other fields are used only by
                // the edit screen.
                holder.setText(R.id.tv_remind_title, item.getTitle());
                holder.setText(R.id.tv_remind_address, item.getAddress());
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> a, View view, int position) {
                // position indexes remindList directly, which holds because the adapter shares the
                // list and no header rows are added.
                openEdit(remindList.get(position));
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_remind_coordinate);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadRemindList();
    }

    /**
     * A null model adds a new record; otherwise the record is edited.
     */
    public final void openEdit(ResRemindCoordinate model) {
        Bundle bundle = new Bundle();
        // isEdit is always set, so the edit screen can tell the two modes apart without checking
        // for the model key.
        bundle.putBoolean("isEdit", model != null);
        if (model != null) {
            // The record is parcelled into the Bundle, so the edit screen gets a rebuilt instance
            // and its changes do not touch this list.
            bundle.putParcelable("model", model);
        }
        Intent intent = new Intent(this, RemindCoordinateEditActivity.class);
        intent.putExtra("bundle", bundle);
        // Request code 1 is the value onActivityResult matches before reloading.
        startActivityForResult(intent, 1);
    }

    public final void loadRemindList() {
        progressDialog = DialogUtil.showLoading(this, getString(R.string.loading));
        // No query parameters are sent, so null is passed in place of the map.
        HttpClient.getWithParams(this, "https://api.gpstrack.example/api/v1/track/geofence", null, new ResponseCallback() {
            @Override
            public void handleResponseFail(int code, String msg, String data) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(RemindCoordinateListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int code, String data) {
                DialogUtil.dismiss(progressDialog);
                // Clearing first makes a reload replace the rows rather than append to them.
                remindList.clear();
                remindList.addAll(JSON.parseArray(data, ResRemindCoordinate.class));
                // A full refresh redraws every row, since the whole list may have changed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other request code leaves the list as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadRemindList();
        }
    }
}
