/*
 * Lets the user pick friends from the list held by FriendsListManager, starting from the cids
 * passed in the "bundle" extra under "friends" and handing the chosen cids back under the same
 * keys when back is pressed. Loading builds one row model per friend on a worker thread, then
 * refills friendModels and refreshes the adapter on the UI thread. Select-all flips allSelected
 * and rewrites every row on a worker thread. Tapping a row adds or removes its cid in selectedCids
 * and recomputes allSelected by comparing that count with the manager's friend count, so the
 * button label always follows the rows.
 */
package com.torvovo.gps.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.ChooseFriendModel;
import com.torvovo.gps.model.FriendsListManager;
import com.torvovo.gps.model.response.ResMyCarePeople;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChooseFriendAdapter;
import unnamed.DialogUtil;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * 选择好友界面
 */
public class ChooseFriendsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * This is the list returned to the caller; cids enter it in the order they are selected.
     */
    public ArrayList<String> selectedCids = new ArrayList<>();// 所有已选择的号码

    public ChooseFriendAdapter adapter;
    /**
     * The adapter is built over this same list object, so reloads clear and refill it rather than
     * assigning a new list.
     */
    public List<ChooseFriendModel> friendModels = new ArrayList<>();// 所有好友
    /**
     * True only when selectedCids is non-empty and its size equals the manager's friend count; it
     * decides the button label and the state collectSelected applies to every row.
     */
    public boolean allSelected = false;// 是否已经全选

    public RecyclerView recyclerView; // 好友列表
    public SwipeRefreshLayout refreshLayout; // 下拉刷新控件
    public Button selectAllButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_friends);

        // The starting intent must carry the "bundle" extra holding a "friends" string list, even
        // if that list is empty.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ArrayList<String> friendCids = bundle.getStringArrayList("friends");
        selectedCids.addAll(friendCids); // 避免传值引用

        ImageButton back = findViewById(R.id.iBtn_back);
        back.setOnClickListener(this);
        selectAllButton = findViewById(R.id.btn_choose_all);
        selectAllButton.setOnClickListener(this);

        // Example: 3 cids passed in with 3 friends in the manager gives allSelected true; 0 passed
        // in with 0 friends stays false because of the size check.
        if (selectedCids.size() > 0 && selectedCids.size() == FriendsListManager.getInstance().getFriends().size()) {
            allSelected = true;
        }
        if (allSelected) {
            selectAllButton.setText(R.string.cancel_select_all);
        } else {
            selectAllButton.setText(R.string.select_all);
        }

        refreshLayout = findViewById(R.id.srl_refresh);
        // Pull-to-refresh rebuilds the rows from the manager; current selections survive because
        // fillFriendModels marks rows from selectedCids.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ChooseFriendsActivity.this.loadFriends();
            }
        });
        recyclerView = findViewById(R.id.rcv_content);

        // 加载好友列表
        this.loadFriends();
    }

    /**
     * 填充好友数据
     */
    private void fillFriendModels() {
        // 1.获取亲友关系
        final List<ChooseFriendModel> models = new ArrayList<>();

        // Runs on a worker thread started by loadFriends. Because of that, the rows are built in a
        // new list here, and friendModels, which the adapter holds, is refilled on the UI thread.
        List<ResMyCarePeople> friends = FriendsListManager.getInstance().getFriends();

        // A friend's row starts checked only if its cid is already in selectedCids.
        for (ResMyCarePeople user : friends) {
            String cid = user.getCid();
            ChooseFriendModel friend = new ChooseFriendModel();
            friend.cid = user.getCid();
            friend.nickname = user.getNickname();
            friend.phone = user.getPhone();
            friend.headicon = user.getHeadicon();
            if (selectedCids.contains(cid)) {
                friend.isSelected = true;
            } else {
                friend.isSelected = false;
            }
            models.add(friend);
        }
        // The finished rows are swapped into friendModels on the UI thread, where the adapter
        // reads them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                friendModels.clear();
                friendModels.addAll(models);
                ChooseFriendsActivity.this.onFriendsLoaded();
            }
        });
    }

    /**
     * 成功获取到好友信息
     */
    private void onFriendsLoaded() {
        // 1.刷新列表
        this.refreshAdapter();
        // Closes the loading dialog opened by loadFriends; progressDialog is a static field on
        // BaseActivity, so it holds the most recently shown dialog.
        DialogUtil.dismiss(BaseActivity.progressDialog);
        // Ends the pull-to-refresh spinner.
        this.refreshLayout.setRefreshing(false);
    }

    /**
     * Runs on the worker thread started by toggleSelectAll. Every row takes the new allSelected
     * value and selectedCids is rebuilt from scratch, so it ends holding every loaded cid or none.
     */
    private void collectSelected() {
        // 确定选择状态
        this.selectedCids.clear();
        for (ChooseFriendModel friend : this.friendModels) {
            friend.isSelected = this.allSelected;
            if (friend.isSelected) {
                this.selectedCids.add(friend.cid);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChooseFriendsActivity.this.onSelectionUpdated();
            }
        });
    }

    /**
     * UI-thread end of select-all: redraws the rows and closes the dialog opened by
     * toggleSelectAll.
     */
    private void onSelectionUpdated() {
        //1.刷新列表
        this.refreshAdapter();
        DialogUtil.dismiss(BaseActivity.progressDialog);
    }

    /**
     * Shows a loading dialog, then builds the rows off the UI thread; onFriendsLoaded closes the
     * dialog. Called from onCreate and from pull-to-refresh.
     */
    public final void loadFriends() {
        progressDialog = DialogUtil.showLoading(this, getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChooseFriendsActivity.this.fillFriendModels();
            }
        }).start();
    }

    /**
     * 全选或取消全选
     */
    public final void toggleSelectAll() {
        progressDialog = DialogUtil.showLoading(this, getString(R.string.loading));
        // The flag and label change at once on the UI thread; the rows follow in collectSelected.
        this.allSelected = !this.allSelected;
        if (this.allSelected) {
            this.selectAllButton.setText(R.string.cancel_select_all);
        } else {
            this.selectAllButton.setText(R.string.select_all);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                ChooseFriendsActivity.this.collectSelected();
            }
        }).start();
    }

    /**
     * 切换选择项
     * @param index
     */
    public final void toggleFriend(int index) {
        // Positions past the end of the list are ignored.
        if (index < this.friendModels.size()) {
            ChooseFriendModel model = this.friendModels.get(index);
            model.isSelected = !model.isSelected;
            this.adapter.notifyDataSetChanged();
            // Keeps selectedCids in step with the row just toggled.
            if (model.isSelected) {
                this.selectedCids.add(model.cid);
            } else {
                this.selectedCids.remove(model.cid);
            }

            // Example: with 4 friends and 3 selected, tapping the fourth gives 4 == 4, so
            // allSelected becomes true; tapping it again drops to 3 and back to false.
            if (this.selectedCids.size()>0 && this.selectedCids.size() == FriendsListManager.getInstance().getFriends().size()) {
                this.allSelected = true;
            } else {
                this.allSelected = false;
            }

            if (this.allSelected) {
                this.selectAllButton.setText(R.string.cancel_select_all);
            } else {
                this.selectAllButton.setText(R.string.select_all);
            }
        }
    }

    /**
     * The first call, from onFriendsLoaded, creates the adapter over friendModels, wires row taps
     * to toggleFriend and attaches it to the RecyclerView; later calls only notify it, so the list
     * stays empty until the first load finishes.
     */
    public final void refreshAdapter() {
        if (this.adapter == null) {
            this.adapter = new ChooseFriendAdapter(this.friendModels);
            this.adapter.setContext(this);
            // 设置点击事件
            this.adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ChooseFriendsActivity.this.toggleFriend(position);
                }
            });

            // 设置RecyclerView
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back always returns RESULT_OK with the current selection, even when nothing was
            // changed.
            case R.id.iBtn_back:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("friends", this.selectedCids);
                intent.putExtra("bundle", bundle);
                this.setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_choose_all:
                this.toggleSelectAll();
                break;
        }
    }
}
