/*
 * Shows a swipeable run of five launch images in a ViewPager2, with a row of radio-button dots
 * kept in step with the current page in both directions. onCreate fills the image list and adds
 * the dots first, then hands that same list to the adapter, so pages and dots share one index
 * space. A tap on the tiaoguo view inside a page logs an analytics event and opens the login
 * screen. Pause and resume are passed on to the analytics agent.
 */
package com.torvovo.gps.ui.Launch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.torvovo.gps.R;
import com.torvovo.gps.model.LaunchImage;
import com.torvovo.gps.ui.Login.LoginActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsUtil;
import unnamed.LaunchAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

public class LaunchActivity extends AppCompatActivity {
    /**
     * Backing list shared with the adapter; initIndicators fills it before the adapter is built,
     * and its size sets how many dots exist.
     */
    public List<LaunchImage> images = new ArrayList<>();
    public LaunchAdapter adapter;
    public RadioGroup radioGroup;
    public ViewPager2 viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only printed, so the activity can stay open with partly
        // wired views.
        try {
            setContentView(R.layout.activity_launch);
            radioGroup = findViewById(R.id.radio_group);
            // Must run after radioGroup is found and before the adapter is built, because it both
            // fills images and adds dots to the group.
            initIndicators();
            adapter = new LaunchAdapter(this, R.layout.multiple_item, images);
            // Marks the view with this id inside each page as clickable, so the child click
            // listener below fires for it.
            adapter.addChildClickViewIds(R.id.tiaoguo);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    MobclickAgent.onEventObject(LaunchActivity.this,"ad_tiaoguo", AnalyticsUtil.getEventParams("ad_tiaoguo"));
                    startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                }
            });
            viewPager = findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            // Checking a dot from this callback also fires the group listener below, which asks
            // the pager for the page it already shows.
            viewPager.registerOnPageChangeCallback(pageChangeListener);
            viewPager.setUserInputEnabled(true);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked id back to the dot's child position, which equals the page
                    // index because dots were added in image order; the third dot gives index 2.
                    View view = radioGroup.findViewById(checkedId);
                    viewPager.setCurrentItem(radioGroup.indexOfChild(view));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化下标点
     */
    public final void initIndicators() {
        // Ids 0 to 4 follow list order.
        images.add(new LaunchImage(0, R.mipmap.ic_launch_one));
        images.add(new LaunchImage(1, R.mipmap.ic_launch_two));
        images.add(new LaunchImage(2, R.mipmap.ic_launch_three));
        images.add(new LaunchImage(3, R.mipmap.ic_launch_four));
        images.add(new LaunchImage(4, R.mipmap.ic_launch_five));

        int total = images.size();
        // One dot per image, appended in order so child i stands for page i.
        for (int i = 0; i < total; i++) {
            RadioButton btn = new RadioButton(this);
            btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            btn.setButtonDrawable(R.drawable.bg_select_tiny_point);
            btn.setPadding(10, 10, 10, 10);
            radioGroup.addView(btn);
        }
    }

    /**
     * viewpager的监听。
     */
    public ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(int position) {
            try {
                // Takes the dot at the same index as the page; a missing child gives null, and the
                // resulting exception is caught and logged instead of thrown.
                RadioButton dot=(RadioButton)radioGroup.getChildAt(position);
                dot.setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("onPageSelected: ", e.getMessage());
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the resume call below so the analytics agent can track this screen's
        // session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
