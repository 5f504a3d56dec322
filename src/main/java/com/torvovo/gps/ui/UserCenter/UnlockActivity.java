/*
 * Lets the user pick one of the payment plans loaded from the server and pay for it with Alipay or
 * WeChat Pay. loadPayments fills payments and chooses selectedIndex, and initAdapter shows the
 * plans and moves the selection when a row is tapped. The unlock button passes the chosen plan's
 * id to pickPayChannel, and createOrder then asks the server for a trade on that channel and hands
 * the response to the matching SDK. A successful Alipay result posts a user-info reload event and
 * closes the screen. The WeChat API registered in onCreate is the one startWechatPay later sends
 * its request through.
 */
package com.torvovo.gps.ui.UserCenter;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.MessageEvent;
import com.torvovo.gps.model.response.ResPayResult;
import com.torvovo.gps.model.response.ResPayment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsUtil;
import unnamed.AppConfig;
import unnamed.ChoiceDialog;
import org.greenrobot.eventbus.EventBus;
import unnamed.HttpClient;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.PaymentAdapter;
import unnamed.ResponseCallback;

public class UnlockActivity extends BaseActivity {
    private List<ResPayment> payments = new ArrayList<>();
    private RecyclerView recyclerView;
    private PaymentAdapter adapter;

    /**
     * Created and registered in onCreate before any payment can start; startWechatPay sends its
     * PayReq through it.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.unlock_page);

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String text = getString(R.string.user_agreement);
        TextView agreementView = findViewById(R.id.descText);
        SpannableString ss = new SpannableString(text);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url = "https://api-server.example/html/payment_agreement.html";
                String openTitle = getString(R.string.ban_payment_agreement);
                openWebPage(view.getContext(), url, openTitle, 180);
            }
        };
        // The span covers the whole string, so a tap anywhere on the agreement text opens the
        // agreement page.
        ss.setSpan(span, 0, text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(ss);
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.unlockButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is sent on every tap, even when no plans have loaded and
                // nothing else happens.
                MobclickAgent.onEventObject(UnlockActivity.this, "ad_unlock", AnalyticsUtil.getEventParams("ad_unlock"));
                if (payments.size() > 0) {
                    String proId = payments.get(selectedIndex).getPro_id();
                    pickPayChannel(proId);
                }
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        if(!AppConfig.enabledBiometric){
            findViewById(R.id.agreementSwitchHint).setVisibility(View.GONE);
        }
        loadPayments(this);
    }

    /**
     * Index into payments of the chosen plan; it is -1 until loadPayments or a row tap sets it.
     */
    private int selectedIndex = -1;

    /**
     * Builds the adapter on the first call and only notifies it on later calls. Any exception is
     * logged rather than thrown.
     */
    private void initAdapter(Context context) {
        try {
            if (adapter == null) {
                adapter = new PaymentAdapter(context, R.layout.payment_item, payments);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Sets the recommend flag on the tapped row only and stores its index. For
                        // example, tapping row 2 of 3 clears rows 0 and 1, and selectedIndex
                        // becomes 2.
                        int size = payments.size();
                        for (int i = 0; i < size; i++) {
                            if (position == i) {
                                selectedIndex = i;
                            }
                            payments.get(i).setRecommend(position == i);
                        }

                        // The adapter already exists at this point, so this call only refreshes
                        // the rows.
                        initAdapter(context);
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("initAdapter异常了", "initAdapter异常了");
            e.printStackTrace();
        }
    }

    /**
     * On success the parsed array replaces payments. A failure is only logged, so on the first
     * load the list stays empty and the unlock button does nothing.
     */
    private void loadPayments(Context context) {
        HttpClient.getWithParams(context, "https://api-server.example/api/v1/payment", new HashMap<>(), new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int code, String data) {
                Log.e("~~~:", data + "");
                try {
                    payments = JSON.parseArray(data, ResPayment.class);


                    // If several plans are flagged as recommended, the last one wins, because the
                    // loop keeps overwriting selectedIndex.
                    int size = payments.size();
                    for (int i = 0; i < size; i++) {
                        if (payments.get(i).getRecommend()) {
                            selectedIndex = i;
                        } else {
                            payments.get(i).setRecommend(false);
                        }

                    }
                    // Fall back to the first option when none is recommended
                    if (size > 0 && selectedIndex == -1) {
                        selectedIndex = 0;
                        payments.get(selectedIndex).setRecommend(true);
                    }
                } catch (Exception e) {
                    Log.e("请求用户信息异常了", "请求用户信息异常了");
                    e.printStackTrace();
                }
                // Runs even when parsing threw, so the list is shown with whatever state was set
                // before the error.
                initAdapter(context);
            }

            @Override
            public void handleResponseFail(int code, String error, String data) {
                Log.e("~~~:", code + "");

            }
        });
    }

    /**
     * Choices 0 and 1 of the pay_channels array map to payType 0 and 1; any other index is
     * ignored.
     */
    private void pickPayChannel(String proId) {
        ChoiceDialog.show(this, getString(R.string.pick_payment), getResources().getStringArray(R.array.pay_channels), null, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(int which) {
                switch (which) {
                    case 0: {
                        createOrder(proId, 0);
                        break;
                    }
                    case 1: {
                        createOrder(proId, 1);
                        break;
                    }
                }
            }
        }, null);
    }

    // payType 0: Alipay, otherwise WeChat Pay
    private void createOrder(String proId, int payType) {
        // Only the plan id is sent. The endpoint depends on the channel, and the response body is
        // passed unchanged to that channel's payment step.
        Map<String, String> params = new HashMap<>();
        params.put("pid", proId);
        String url = "https://api-server.example/api/v1/alipay/create_trade";
        if (payType != 0) {
            url = "https://api-server.example/api/v1/wxpay/create_trade";
        }
        HttpClient.postForm(this, url, params, new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int code, String data) {
                Log.i("getOrderInfoSuccess:", data);
                // payType 1 is the only non-zero value pickPayChannel passes, so this pair of
                // branches covers every order it creates.
                if (payType == 0) {
                    startAlipay(data);
                } else if (payType == 1) {
                    startWechatPay(data);
                }
            }

            @Override
            public void handleResponseFail(int code, String error, String data) {
                Log.i("getOrderInfoError:", data);
                Toast.makeText(UnlockActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * payV2 returns its result map directly to the caller, so it runs on a new thread.
     * payWithAlipay then brings the result back to the UI thread.
     */
    private void startAlipay(String payInfo) {
        Runnable payRunnable = () -> payWithAlipay(payInfo);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Expects the server response to be a JSON object with partnerid, prepayid, package, noncestr,
     * timestamp and sign. These are copied into the request together with the app id used at
     * registration.
     */
    private void startWechatPay(String payInfo) {
        JSONObject wxInfo = JSON.parseObject(payInfo);

        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = wxInfo.getString("partnerid");
        request.prepayId = wxInfo.getString("prepayid");
        request.packageValue = wxInfo.getString("package");
        request.nonceStr = wxInfo.getString("noncestr");
        request.timeStamp = wxInfo.getString("timestamp");
        request.sign = wxInfo.getString("sign");
        wxApi.sendReq(request);
    }

    private void payWithAlipay(String orderInfo) {
        PayTask alipay = new PayTask(UnlockActivity.this);
        Map<String, String> result = alipay.payV2(orderInfo, true);
        runOnUiThread(() -> {
            handleAlipayResult(result);
        });
    }

    /**
     * Only resultStatus 9000 counts as paid: it shows a toast, posts eb_load_user_info on the
     * default EventBus and closes the screen. Any other status is only logged, and the screen
     * stays open for another attempt.
     */
    private void handleAlipayResult(Map<String, String> resultMap) {
        ResPayResult r_compat_aliPayResult = new ResPayResult(resultMap);

        r_compat_aliPayResult.getResult();
        String resultStatus = r_compat_aliPayResult.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(UnlockActivity.this,
                    "支付成功", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
            finish();
        } else {
            Log.e("payResult", resultStatus);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy: ", "UnlockActivity销毁了");
    }
}
