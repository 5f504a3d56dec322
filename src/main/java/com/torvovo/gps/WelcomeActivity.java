/*
 * Runs the welcome screen. It makes sure a device ID from the SDK's Main.getQueryID is cached
 * under "sp_smid", posts a report, and then opens the next screen. Every branch of onCreate
 * reaches uploadDeviceData: directly when the ID is already cached, from the SDK callback, or
 * after the query throws. Both the fail and success callbacks of the post call navigateNext, so
 * the user moves on whether or not the report succeeds. The timer field is shared by navigateNext,
 * which sets it, and onDestroy, which cancels it.
 */
package com.torvovo.gps;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.ui.FindMainActivity;
import com.torvovo.gps.ui.Launch.LaunchActivity;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.DefaultLocation;
import unnamed.HttpClient;
import unnamed.PrefsHelper;
import unnamed.ResponseCallback;

public class WelcomeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the first in its task, it closes at once. The layout, the
        // query and the report then run only when it starts a task.
        if (!isTaskRoot()){
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);

        // Only a non-empty stored value counts as cached; an empty or absent one sends the code to
        // the SDK query.
        String sp_smid = PrefsHelper.getInstance().getString("sp_smid", "");
        if (!TextUtils.isEmpty(sp_smid)){
            uploadDeviceData();
        }else {
            //获取数字盟的设备ID
            try {
                Main.getQueryID(this, "android33", "获取数盟的设备ID", 1, new Listener() {
                    @Override
                    public void handler(String id) {
                        Log.d("WelcomeActivity", "数盟id id: " + id);
                        // The SDK may hand back the literal text "null"; that value is not
                        // stored, and the report still goes out so the user moves on.
                        if (!TextUtils.isEmpty(id) && !"null".equals(""+id)) {
                            PrefsHelper.getInstance().putString("sp_smid", ""+id);
                        }
                        uploadDeviceData();
                    }
                });
            } catch (Exception e) {
                // If the query throws, the report goes out without an ID, so navigateNext still
                // runs from this screen.
                e.printStackTrace();
                uploadDeviceData();
            }
        }
        // This line sits outside every callback, so it runs whichever branch was taken and does
        // not wait for the report or the query to call back.
        DefaultLocation.setEnabled(true);
    }

    /**
     * 数据上报
     */
    public void uploadDeviceData() {
        // The form body is null. A failed report still ends in navigateNext, so the user is never
        // left on this screen.
        HttpClient.postForm(getBaseContext(), "https://service.example/api/v1/up", null, new ResponseCallback() {
            @Override
            public void handleResponseFail(int code, String message, String content) {
                Log.e("数据上报异常", message);
                navigateNext();
            }

            @Override
            public void handleResponseSuccess(int code, String data) {
                // The try guards only the logging. navigateNext sits after it, so an error while
                // logging cannot stop navigation.
                try {
                    Log.e("数据上报", data);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("数据上报: " , e.getMessage() + data);
                }
                navigateNext();
            }
        });
    }

    /**
     * Null until navigateNext first runs. Each call replaces it, so onDestroy can cancel only the
     * latest timer.
     */
    private Timer timer;

    public void navigateNext() {
        // getToken falls back to the stored "sp_token" value. The token is captured once here, so
        // the task chooses its target from the value at scheduling time, not at run time.
        final String token = UserManager.getInstance().getToken();
        // 不在日志中输出令牌本身
        Log.e("shareToken: ", TextUtils.isEmpty(token) ? "empty" : "present");
        // Navigation waits 1000 ms on a Timer thread; startActivity and finish are called from
        // that thread, not the main thread. onDestroy cancels the timer.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A non-empty token opens FindMainActivity; a null or empty token opens
                // LaunchActivity.
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(WelcomeActivity.this, FindMainActivity.class));
                } else {
                    startActivity(new Intent(WelcomeActivity.this, LaunchActivity.class));
                }
                finish();
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair of request code 0 and result code 1 closes this screen; any other result
        // is ignored.
        if (requestCode == 0 && resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("onStart: ", "WelcomeActivity_onStart");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume: ", "WelcomeActivity_onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is still null when the activity closed early at the isTaskRoot check or before
        // the report called back.
        if (timer != null) {
            timer.cancel();
        }
        Log.d("onDestroy: ", "WelcomeActivity销毁了");
    }
}
