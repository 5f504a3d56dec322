/*
 * Shows one web page inside the app, with a back button, a title and a load progress bar. onCreate
 * reads the URL, title and an optional text zoom from the launching intent's extras, then loadPage
 * builds a WebView in code, puts it in the container and starts loading. The back-key handler uses
 * the same WebView field to step back through page history, and onDestroy tears it down.
 */
package com.torvovo.gps.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;

public class WebActivity extends BaseActivity {

    public Bundle extras;
    public WebView webView;
    public FrameLayout container;
    public TextView titleView;
    public ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ImageButton btnBack = findViewById(R.id.action_bar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
        titleView = findViewById(R.id.action_bar_title);
        container = findViewById(R.id.web_container);
        progressBar=findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        extras = getIntent().getExtras();
        // Defaults to 100, which loadPage treats as no change; a caller passing textZoom 150 would
        // enlarge text to 150%.
        int textZoom = 100;
        if (extras.containsKey("textZoom"))
            textZoom = extras.getInt("textZoom");

        // URL and title are read as given; a missing key yields null from getString.
        loadPage(extras.getString("URL"), extras.getString("title"), textZoom);
    }

    public final void loadPage(String url, String title, int textZoom) {
        // Created in code, not taken from the layout, so onDestroy can detach it from its parent
        // and destroy it through this field.
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(true);//是否可以缩放，默认true
        webSettings.setBuiltInZoomControls(true);//是否显示缩放按钮，默认false
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true);//和setUseWideViewPort(true)一起解决网页自适应问题

        //设置webView加载的页面的字体缩放百分比,整形数,如100代表不缩放,200代表放大到200%
        if (textZoom != 100)
            webSettings.setTextZoom(textZoom);
        // Progress arrives as 0 to 100; the bar is shown on every update and hidden once 100 is
        // reached, so a later navigation shows it again.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //设置ProgressBar的进度
                progressBar.setVisibility(View.VISIBLE);//设置进度条可见
                progressBar.setProgress(newProgress);//更新网页加载进度
                if (newProgress == 100){
                    progressBar.setVisibility(View.GONE);//加载完毕时进度条消失
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The view's parent is this container, which onDestroy later removes it from.
        container.addView(webView);
        titleView.setText(title);
        webView.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("WebActivity", "onPause: " );
    }

    @Override
    public void onDestroy() {
        Log.d("WebActivity_onDestroy: ","WebActivity销毁了");
        if (webView != null) {
            // Blanks the page and clears history, detaches the view from its parent before
            // destroying it, then nulls the field so nothing reaches the destroyed view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.setTag(null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history; only when there is no earlier page does the
        // default key handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
