/*
 * Starts an alarm through AlarmHelper as soon as the screen opens. Tapping either the stop button
 * or the back button stops it and closes the screen. One helper instance is created in onCreate
 * and shared by both click handlers. onDestroy calls cancelAlarm(true) on a newly created
 * AlarmHelper.
 */
package com.torvovo.gps.ui.SOS;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.torvovo.gps.base.BaseActivity;

import unnamed.AlarmHelper;

public class ShoudianActivity extends BaseActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492910);

        final AlarmHelper alarmHelper = new AlarmHelper();

        // The alarm starts before either button is wired, so it is already running while the views
        // are being set up.
        alarmHelper.startAlarm(ShoudianActivity.this, 4);

        ImageButton stopAlarm = findViewById(2131296588);
        stopAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmHelper.stopAlarm();
                finish();
            }
        });

        ImageButton backImgButton = findViewById(2131296562);
        backImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmHelper.stopAlarm();
                finish();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        new AlarmHelper().cancelAlarm(true);
        
        Log.e("onDestroy: ", "ShoudianActivity销毁了");
    }
}
