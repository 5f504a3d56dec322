/*
 * Offers two shortcuts for keeping location working in the background. One button checks whether
 * the app is exempt from battery optimisation and, if not, asks the system to exempt it; the other
 * opens location settings through SettingUtil. onCreate sets the layout, then initViews finds the
 * views and wires the back button, and then setListeners wires the two buttons. That order matters
 * because setListeners uses the fields that initViews fills.
 */
package com.torvovo.gps.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.util.SettingUtil;

public class LocationSettingActivity extends BaseActivity {

    public TextView batteryButton;
    public TextView settingsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(2131492900);


        initViews();
        setListeners();
    }

    public final void initViews() {
        batteryButton = findViewById(2131296939);
        settingsButton = findViewById(2131296940);

        // 返回按钮
        ImageButton backImgButton = findViewById(2131296380);
        backImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void setListeners() {
        // 设置按钮点击事件
        batteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBatteryOptimization();
            }
        });
        
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingUtil.openLocationSettings(LocationSettingActivity.this);
            }
        });
    }


    public final void checkBatteryOptimization() {
        // Battery optimisation and its exemption API exist from API 23 (M) onward; on older
        // devices the tap does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isIgnoringBatteryOptimizations()) {
                // When the app is already exempt, only a confirmation toast appears and no
                // settings screen opens.
                Toast.makeText(getApplicationContext(),"成功开启",Toast.LENGTH_SHORT).show();
            } else {
                openBatterySettings();
            }
        }
    }

    public final boolean isIgnoringBatteryOptimizations() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt, which leads to the settings request.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }
    public void openBatterySettings() {
        // If no activity handles the intent, or the launch fails for another reason, the error is
        // printed and nothing else happens.
        try {
            // This action shows a system prompt for the single package named in the package: URI.
            // The platform expects the REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission for it.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
