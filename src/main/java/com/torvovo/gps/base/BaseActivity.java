/*
 * Base class for the app's activities. On creation it reports app start to the push agent and
 * tints the status bar with app_content_color. It logs start, resume and destroy under the
 * concrete subclass's name. It also has a static helper that opens a URL in WebActivity. A static
 * progress dialog and a static handler are shared by all subclasses: sending message code 1 to the
 * handler dismisses whatever dialog progressDialog holds at that moment.
 */
package com.torvovo.gps.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.torvovo.gps.R;
import com.torvovo.gps.ui.WebActivity;
import com.github.xubo.statusbarutils.StatusBarUtils;
import com.umeng.message.PushAgent;

import unnamed.DialogUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * The app has one slot for this dialog. Storing a new dialog replaces the reference, so the
     * handler can dismiss only the latest one.
     */
    public static Dialog progressDialog;

    public static DismissHandler dismissHandler = new DismissHandler();

    public static class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 acts; any other message code does nothing.
            switch (msg.what) {
                case 1:
                    DialogUtil.dismiss(progressDialog);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.app_content_color));
    }

    @Override
    public void onStart() {
        super.onStart();
        // getSimpleName returns the runtime subclass's name, so the log shows which screen
        // started.
        Log.d("BaseActivity_onStart", getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BaseActivity_onResume", getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("BaseActivity_onDestroy", getClass().getSimpleName());
    }

    //在应用内的WebActivity中打开网页
    public static void openWebPage(Context context, String url, String title, int textZoom) {
        // The values travel under the keys "URL", "title" and "textZoom". The same bundle is also
        // passed as the options argument of startActivity.
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("title", title);
        bundle.putInt("textZoom", textZoom);
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent, bundle);
    }
}
