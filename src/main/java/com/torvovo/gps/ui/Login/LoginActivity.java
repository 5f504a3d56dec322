/*
 * Login screen using a phone number and an SMS code. onClick validates the phone for both buttons,
 * then either requests a code through sendCode or, after checking the code field, calls login.
 * Each request shows a loading dialog held in progressDialog and dismisses it in both the fail and
 * the success callback. A successful login parses the reply into ResLogin, stores it through
 * UserManager and replaces the task with FindMainActivity.
 */
package com.torvovo.gps.ui.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.model.response.ResLogin;
import com.torvovo.gps.ui.FindMainActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.DialogUtil;
import unnamed.HttpClient;
import unnamed.ResponseCallback;

/**
 * 手机号 + 短信验证码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public EditText phoneEdit;
    public EditText codeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_code);
        findViewById(R.id.btn_get_code).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone is checked before the button id, so an empty or whitespace-only phone blocks
        // both getting a code and logging in.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.login_phone_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any other clicked view falls through to the code check; only the two buttons register
        // this listener, so that view is the login button.
        if (v.getId() == R.id.btn_get_code) {
            sendCode(phone);
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.login_code_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        login(phone, code);
    }

    public final void sendCode(String phone) {
        // Stored in progressDialog so either callback can dismiss it, whichever way the request
        // ends.
        progressDialog = DialogUtil.showLoading(this, getString(R.string.request_alert));
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // Sends the phone as a form field; on success only a toast is shown, and the reply data is
        // not read.
        HttpClient.postForm(this, "https://api.gpstrack.example/api/v1/login/sms", map, new ResponseCallback() {
            @Override
            public void handleResponseFail(int code, String msg, String data) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int code, String data) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(LoginActivity.this, R.string.login_code_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void login(String phone, String code) {
        progressDialog = DialogUtil.showLoading(this, getString(R.string.request_alert));
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // Phone and code go together in one form post, using the trimmed values from onClick.
        map.put("code", code);
        HttpClient.postForm(this, "https://api.gpstrack.example/api/v1/login", map, new ResponseCallback() {
            @Override
            public void handleResponseFail(int code, String msg, String data) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleResponseSuccess(int code, String data) {
                DialogUtil.dismiss(progressDialog);
                // data is the reply payload as JSON text; fastjson maps it onto ResLogin by
                // property name before it is stored.
                ResLogin resLogin = JSON.parseObject(data, ResLogin.class);
                UserManager.getInstance().setUserManagerFromResLogin(resLogin);
                // 清空任务栈，返回键不再回到引导页和登录页
                Intent intent = new Intent(LoginActivity.this, FindMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
