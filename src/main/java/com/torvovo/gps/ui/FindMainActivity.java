/*
 * Main screen that hosts four tab fragments in one container and switches between them by hiding
 * and showing. onCreate builds the fragments and commits them synchronously with only currentTab
 * visible. It then starts LocationService and wires the tab RadioGroup to switchTab; two extra
 * buttons open separate screens. switchTab keeps currentTab, the visible fragment and the map
 * fragment's polling timer in step.
 */
package com.torvovo.gps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.server.LocationService;
import com.torvovo.gps.ui.SOS.JingdiActivity;
import com.torvovo.gps.ui.SOS.ShoudianActivity;

import unnamed.MapCareFragment;
import unnamed.MessageFragment;
import unnamed.MyCarePeopleFragment;
import unnamed.UserCenterFragment;

/**
 * 主界面：我关心的人(0)、消息(1)、地图(2)、我的(3) 四个标签页，Fragment 只添加一次，切换时显示/隐藏。
 */
public class FindMainActivity extends BaseActivity {
    /**
     * The tab on show; MapCareFragment polls positions only while it is 2.
     */
    public int currentTab = 0;
    /**
     * Indexed by tab position; the order must match the RadioGroup's child order, because
     * switchTab receives the child index.
     */
    public Fragment[] fragments;
    /**
     * Kept in its own field so switchTab can start and stop its timer without a cast.
     */
    public MapCareFragment mapCareFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_main);

        mapCareFragment = new MapCareFragment();
        mapCareFragment.setContext(this);
        fragments = new Fragment[]{new MyCarePeopleFragment(), new MessageFragment(), mapCareFragment, new UserCenterFragment()};
        // All four are added at once, so each registers its EventBus subscriber from the start.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.add(R.id.fl_container, fragments[i]);
            if (i != currentTab) {
                ft.hide(fragments[i]);
            }
        }
        // commitNow applies the adds and hides at once, so the fragments exist and are hidden
        // before any tab listener can call switchTab.
        ft.commitNow();
        startService(new Intent(this, LocationService.class));

        RadioGroup tabs = findViewById(R.id.rg_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // indexOfChild gives the checked button's position, for example 2 for the third
                // button, which is the map. It gives -1 when nothing is found, and switchTab
                // ignores that.
                switchTab(group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        findViewById(R.id.btn_jingdi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FindMainActivity.this, JingdiActivity.class));
            }
        });
        findViewById(R.id.btn_shoudian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FindMainActivity.this, ShoudianActivity.class));
            }
        });
    }

    public void switchTab(int index) {
        // Reselecting the visible tab, or a negative index such as -1 from a cleared group,
        // changes nothing.
        if (index == currentTab || index < 0) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .hide(fragments[currentTab])
                .show(fragments[index])
                .commitNow();
        // Set only after the transaction commits, so the next call hides the fragment that is
        // actually visible.
        currentTab = index;
        // Hidden fragments are not paused, so the map's polling follows the tab here.
        if (index == 2) {
            // Only index 2, the map tab, starts the timer; switching to any other tab stops it.
            mapCareFragment.startTimerTask();
        } else {
            mapCareFragment.stopTimerTask();
        }
    }
}
