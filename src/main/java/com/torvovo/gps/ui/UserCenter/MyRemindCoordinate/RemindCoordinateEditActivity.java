/*
 * Form for creating or editing a reminder coordinate: a title, the friends it applies to, and a
 * place on the map with its description and address. The "bundle" extra supplies "isEdit" and, in
 * edit mode, a parcelable "model" used to fill the form. Friends are chosen in
 * ChooseFriendsActivity (request 1) and the place in ChooseMapAddressActivity (request 2), and
 * onActivityResult applies their results. The position_tips string marks an empty choice:
 * friendsView shows it when no friends are chosen, and saving refuses when either friendsView or
 * addressView still shows it. A save posts the form as JSON and finishes with RESULT_OK when the
 * server answers with code 1.
 */
package com.torvovo.gps.ui.UserCenter.MyRemindCoordinate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.FriendsListManager;
import com.torvovo.gps.model.response.ResMyCarePeople;
import com.torvovo.gps.model.response.ResRemindCoordinate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.DateFormatter;
import unnamed.DialogUtil;
import unnamed.HttpUtils;

/**
 * 提醒坐标编辑界面
 */
public class RemindCoordinateEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only in edit mode; its geo_id tells the server which entry to update.
     */
    public ResRemindCoordinate remindCoordinate;

    public boolean isEdit = false;// 是新添加还是编辑

    // UI 控件
    public EditText titleEdit;
    public TextView friendsView;
    public TextView titleView;
    public TextView addressView;

    /**
     * Coordinates sent on save; they stay 0 on a new entry until a place is chosen on the map.
     */
    public double lng;
    public double lat;
    /**
     * The friend cids actually sent; friendsView only shows their names.
     */
    public ArrayList<String> selectedFriends = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_coordinate_edit);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        this.isEdit = bundle.getBoolean("isEdit");


        this.titleEdit = findViewById(R.id.et_title);
        this.friendsView = findViewById(R.id.tv_select_friends);
        this.titleView = findViewById(R.id.tv_title);
        this.addressView = findViewById(R.id.tv_address);

        if (this.isEdit) {
            TextView textView = findViewById(R.id.tv_header_text);
            textView.setText(DateFormatter.getResString(this, R.string.text_edit_remind_coordinate));
            // In edit mode the bundle must hold a "model" parcelable.
            this.remindCoordinate = bundle.getParcelable("model");

            this.titleEdit.setText(this.remindCoordinate.getTitle());
            this.selectedFriends.addAll(this.remindCoordinate.getFriends());
            // Builds "name,  name" text. Each entry is followed by ",  " (3 characters) and the
            // last 3 are cut off, so two friends A and B give "A,  B,  " and then "A,  B". Every
            // cid must be present in the manager's friends map.
            if (this.remindCoordinate.getFriends().size() > 0) {
                StringBuilder users = new StringBuilder();
                for (int k = 0; k < this.remindCoordinate.getFriends().size(); k++) {
                    String cid = this.remindCoordinate.getFriends().get(k);
                    ResMyCarePeople user = FriendsListManager.getInstance().getFriendsMap().get(cid);
                    users.append(DateFormatter.formatNickname(user.getNickname(), user.getPhone()));
                    users.append(",  ");
                }
                users.delete(users.length() - 3, users.length());// 去掉最后
                this.friendsView.setText(users.toString());
            } else {
                this.friendsView.setText(DateFormatter.getResString(this, R.string.position_tips));
            }
            // titleView holds the place description and addressView its address; the reminder's
            // own title is in titleEdit.
            this.titleView.setText(this.remindCoordinate.getDesc());
            this.addressView.setText(this.remindCoordinate.getAddress());
            this.lng = this.remindCoordinate.getLng();
            this.lat = this.remindCoordinate.getLat();

        }

        ImageButton back = findViewById(R.id.iBtn_back);
        back.setOnClickListener(this);
        Button save = findViewById(R.id.btn_choose_all);
        save.setOnClickListener(this);
        this.friendsView.setOnClickListener(this);
        this.titleView.setOnClickListener(this);
        this.addressView.setOnClickListener(this);
    }

    public final void saveRemindCoordinate() {
        String title = this.titleEdit.getText().toString().trim();
        // A title that is blank after trimming is rejected.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, DateFormatter.getResString(this, R.string.text_title_null_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        String friends = this.friendsView.getText().toString().trim();
        // The placeholder text means no friends were chosen.
        if (friends.equals(DateFormatter.getResString(this, R.string.position_tips))) {
            Toast.makeText(this, DateFormatter.getResString(this, R.string.text_select_friends_null_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        String address = this.addressView.getText().toString().trim();
        // The placeholder text means no place was chosen on the map.
        if (address.equals(DateFormatter.getResString(this, R.string.position_tips))) {
            Toast.makeText(this, DateFormatter.getResString(this, R.string.text_choose_map_null_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        // The description is sent as is, without a check.
        String desc = this.titleView.getText().toString();

        progressDialog = DialogUtil.showLoading(this, getString(R.string.loading));

        // 2.组装数据
        Map req = new HashMap<String, Object>();
        // geo_id 0 is sent for a new entry.
        req.put("geo_id", this.isEdit ? this.remindCoordinate.getGeo_id() : 0);
        req.put("title", title);
        req.put("desc", desc);
        req.put("address", address);
        req.put("lng", this.lng);
        req.put("lat", this.lat);
        // The cids go in as an array, which is written as a JSON array.
        req.put("friends", this.selectedFriends.toArray());
        String json = new JSONObject(req).toJSONString();
        Log.d("~~~", json);

        // 3.将数据转二进制流
        byte[] body = new byte[0];
        try {
            body = json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 4.调用接口
        String url = "https://gps-service.example/api/v1/track/geofence";
        // The loading dialog is closed first, whatever the answer.
        HttpUtils.postBody(this, url, HttpUtils.buildHeaders(this), body, new HttpUtils.ResponseCallback() {
            @Override
            public void onResult(int status, String msg, String response) {
                DialogUtil.dismiss(RemindCoordinateEditActivity.progressDialog);
                Log.d("Service", response);
                JSONObject json = JSON.parseObject(response);
                int code = json.getIntValue("code");
                // Code 1 is success; for any other code the "data" field is shown as the error
                // message.
                if (code == 1) {
                    Toast.makeText(RemindCoordinateEditActivity.this, DateFormatter.getResString(RemindCoordinateEditActivity.this, R.string.edit_remind_coordinate_success_tips), Toast.LENGTH_SHORT).show();
                    // 刷新列表
                    RemindCoordinateEditActivity.this.setResult(Activity.RESULT_OK);
                    RemindCoordinateEditActivity.this.finish();
                } else {
                    String error = json.getString("data");
                    Toast.makeText(RemindCoordinateEditActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 match the ones used when starting the pickers in onClick; results
        // other than RESULT_OK are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            applyFriendsResult(data);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            applyLocationResult(data);
        }
    }

    public final void applyLocationResult(Intent data) {
        Bundle bundle = data.getBundleExtra("bundle");
        // The picker's title becomes the description and its subtitle the address.
        this.titleView.setText(bundle.getString("title"));
        this.addressView.setText(bundle.getString("subtitle"));
        this.lng = bundle.getDouble("lng");
        this.lat = bundle.getDouble("lat");
    }

    /**
     * Replaces the selection with the cids returned by ChooseFriendsActivity and rebuilds the
     * names text the same way as in onCreate; an empty result brings back the placeholder, so
     * saving will refuse until friends are picked.
     */
    public final void applyFriendsResult(Intent data) {
        Bundle bundle = data.getBundleExtra("bundle");
        ArrayList<String> friendCids = bundle.getStringArrayList("friends");

        this.selectedFriends.clear();
        this.selectedFriends.addAll(friendCids);

        if (this.selectedFriends.size() > 0) {
            StringBuilder users = new StringBuilder();
            for (int k = 0; k < this.selectedFriends.size(); k++) {
                String cid = this.selectedFriends.get(k);
                ResMyCarePeople user = FriendsListManager.getInstance().getFriendsMap().get(cid);
                users.append(DateFormatter.formatNickname(user.getNickname(), user.getPhone()));
                users.append(",  ");
            }
            users.delete(users.length() - 3, users.length());// 去掉最后
            this.friendsView.setText(users.toString());
        } else {
            this.friendsView.setText(DateFormatter.getResString(this, R.string.position_tips));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iBtn_back:
                finish();
                break;
            case R.id.btn_choose_all:
                this.saveRemindCoordinate();
                break;
            case R.id.tv_select_friends:
                // Passes the current selection; ChooseFriendsActivity copies it into its own list.
                Intent intent = new Intent(this, ChooseFriendsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("friends", this.selectedFriends);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_title:
            case R.id.tv_address:
                // Both the description and the address open the map picker, which uses the passed
                // coordinates as its centre only when the name is not the placeholder and both
                // coordinates are positive.
                Intent mapIntent = new Intent(this, ChooseMapAddressActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("name", this.titleView.getText().toString());
                bundle1.putString("address", this.addressView.getText().toString());
                bundle1.putDouble("lng", this.lng);
                bundle1.putDouble("lat", this.lat);
                mapIntent.putExtra("bundle", bundle1);
                startActivityForResult(mapIntent, 2);
                break;
        }
    }
}
