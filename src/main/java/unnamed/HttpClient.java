/*
 * Wraps the app's server calls: each public method builds an endpoint request, hands it to
 * HttpUtils with headers from HttpUtils.buildHeaders, and receives the raw reply through an
 * HttpUtils.ResponseCallback. Replies for ResponseCallback callers are routed by dispatchResult,
 * which reads the JSON "code" field and calls handleResponseSuccess or handleResponseFail.
 * getSpecCare and fetchUser parse the reply themselves and report through ApiCallback with 0 for
 * success and -1 otherwise. In both paths a server code of 1 means success, and 1002 reports
 * failure and then calls redirectToLogin to clear the session and show login. fetchUser also
 * stores the returned user in UserManager and checks its signature.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvovo.gps.model.UserManager;
import com.torvovo.gps.model.response.ResData;
import com.torvovo.gps.model.response.ResUser;
import com.torvovo.gps.ui.Login.LoginActivity;
import com.torvovo.gps.ui.UserCenter.UnlockActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpClient {

    /**
     * Used by getSpecCare and fetchUser, which pass only 0 or -1 as code. The message holds the
     * transport error, the server code as text, an empty string or a fixed marker, and data holds
     * the payload or the raw reply.
     */
    public abstract static class ApiCallback {
        public abstract void onResult(int code, String message, String data);

    }
    /**
     * Sends the app version and product name as query parameters, so dispatchResult decides
     * success from the reply's code field.
     */
    public static void checkVersion(final Context context, final ResponseCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("appver", AnalyticsUtil.getAppVersion(context));
        map.put("product", AnalyticsUtil.getProductName(context));
        String url = "https://api.gpstrack.example/api/v1/checkver";
        getWithParams(context, url, map, callback);
    }

    /**
     * Each entry is appended to the URL as key=value, joined by '&'. Keys and values are
     * percent-encoded. The request goes out through HttpUtils.get, and its reply is routed
     * through dispatchResult.
     */
    public static void getWithParams(final Context context, String url, Map<String, String> params, final ResponseCallback callback){
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(url);
        // With null params the URL is sent unchanged. With an empty map, "?" is appended and then
        // removed by the deleteCharAt below, which also leaves the plain URL.
        if (params != null){
            stringBuffer.append("?");
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String,String> stringStringEntry : set) {
                String key = stringStringEntry.getKey();
                String value = stringStringEntry.getValue();
                stringBuffer.append(Uri.encode(key));
                stringBuffer.append("=");
                stringBuffer.append(Uri.encode(value));
                stringBuffer.append("&");
            }
            // Drops the trailing '&'. For example, {a=1, b=2} builds "url?a=1&b=2&", which is
            // trimmed to "url?a=1&b=2". Pairs appear in the map's entry-set iteration order.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        HttpUtils.get(
                context,
                stringBuffer.toString(),
                HttpUtils.buildHeaders(context),
                new HttpUtils.ResponseCallback(){
                    @Override
                    public void onResult(int code, String message, String data) {
                        dispatchResult(context, code, message, data, callback);
                    }
                }
        );

    }

    /**
     * Parses the reply into ResData here rather than in dispatchResult, so code 1003 gets no
     * special handling and falls into the failure branch.
     */
    public static void getSpecCare(final Context context, final ApiCallback callback) {
        String url = "https://api.gpstrack.example/api/v1/center/spec_care";
        HttpUtils.get(
                context,
                url,
                HttpUtils.buildHeaders(context),
                new HttpUtils.ResponseCallback(){
                    @Override
                    public void onResult(int resultCode, String error, String content) {
                        // A nonzero transport result is reported as -1 with the transport error
                        // and the raw content, and no parsing is attempted.
                        if (resultCode != 0){
                            Log.e("getUserInfo: ", "服务器报错");
                            callback.onResult(-1, error, content);
                            return;
                        }

                        try {
                            ResData resData = JSON.parseObject(content.toString(), ResData.class);
                            int code = resData.getCode();
                            // The caller is told of the failure, then the session is cleared and
                            // login is shown.
                            if(code == 1002){
                                Log.e("getUserInfo: ", "重新登录");
                                callback.onResult(-1, code + "", "");
                                redirectToLogin(context);
                                return;
                            }
                            // On success the data field is re-serialized to JSON text. For other
                            // codes, data's toString is passed with the code as the message.
                            if (code == 1){
                                callback.onResult(0, code + "", JSON.toJSONString(resData.getData()));
                            }else {
                                callback.onResult(-1, code + "", resData.getData().toString());
                            }


                        } catch (Exception e) {
                            // Any exception while parsing or routing is reported as -1 with the
                            // raw reply, so the caller is always answered.
                            e.printStackTrace();
                            callback.onResult(-1, "catch了", content);
                        }
                    }
                }
        );
    }

    /**
     * Shared router for every ResponseCallback path. Transport failures become -1. Otherwise the
     * code decides the outcome: 1 gives success with the "data" field as a string, 1002 and 1003
     * report failure and then navigate, and any other value reports failure with that code. If
     * "code" is missing, getIntValue yields 0, which takes the failure branch.
     */
    public static void dispatchResult(final Context context, int resultCode, String error, String content, final ResponseCallback callback) {


        if (resultCode != 0){
            Log.e("getUserInfo: ", "服务器报错");
            callback.handleResponseFail(-1 , error, content);
            return;
        }

        try {
            JSONObject object = JSON.parseObject(content);
            int code = object.getIntValue("code");
            if(code == 1002){
                // The callback is told of the failure before redirectToLogin clears the session,
                // so it runs while the session still exists.
                callback.handleResponseFail(code , object.getString("data"), content);
                redirectToLogin(context);
                return;
            }
            if(code == 1003){
                callback.handleResponseFail(code , object.getString("data"), content);
                // Unlike redirectToLogin, this sets no intent flags and clears no session. The
                // unlock screen opens on top of the current task.
                context.startActivity(new Intent(context, UnlockActivity.class));
                return;
            }
            if (code == 1){
                callback.handleResponseSuccess(code , object.getString("data"));
            }else {
                callback.handleResponseFail(code, object.getString("data"), content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures pass the exception's message as the error, with the raw reply as
            // content.
            callback.handleResponseFail(-1, e.getLocalizedMessage(), content);
        }
    }

    /**
     * The params become the query string through getWithParams, and the reply goes through
     * dispatchResult.
     */
    public static void trackPosition(Context context, Map<String, String> params, final ResponseCallback callback) {
        String url = "https://api.gpstrack.example/api/v1/track/position";
        getWithParams(context, url, params, callback);
    }

    /**
     * The params become URL query parameters, and only fileParts are uploaded in the multipart
     * body.
     */
    public static void uploadAvatar(Context context, Map<String, String> params, List<HttpUtils.FormPart> fileParts, final ResponseCallback callback) {
        String url = "https://api.gpstrack.example/api/v1/center/avatar";
        postMultipart(context, url, params, fileParts, callback);

    }

    /**
     * The params are appended to the URL as in getWithParams. Only fileParts form the
     * request body.
     */
    public static void postMultipart(final Context context, String url, Map<String,String> params, List<HttpUtils.FormPart> fileParts, final ResponseCallback callback) {
        // Builds the same query string as getWithParams, with the same null and empty-map behavior
        // and the same trailing '&' removal.
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(url);
        if (params != null){
            stringBuffer.append("?");
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String,String> stringStringEntry : set) {
                String key = stringStringEntry.getKey();
                String value = stringStringEntry.getValue();
                stringBuffer.append(Uri.encode(key));
                stringBuffer.append("=");
                stringBuffer.append(Uri.encode(value));
                stringBuffer.append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        HttpUtils.postMultipart(context, stringBuffer.toString(), HttpUtils.buildHeaders(context), fileParts, new HttpUtils.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String error, String content) {
                dispatchResult(context, resultCode, error, content, callback);
            }
        });

    }

    /**
     * Unlike getWithParams, the params are handed to HttpUtils.postParams as they are and are not
     * appended to the URL.
     */
    public static void postForm(final Context context, String url, Map<String,String> params, final ResponseCallback callback) {
        HttpUtils.postParams(
                context,
                url,
                HttpUtils.buildHeaders(context),
                params,
                new HttpUtils.ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, String error, String content) {
                        dispatchResult(context, resultCode, error, content, callback);
                    }
                });
    }
    /**
     * Loads the current user's profile. On code 1 the data is parsed as ResUser and stored in
     * UserManager, and its signature over cid, nickname, isvip and vip_expired_at is verified
     * before success is reported.
     */
    public static void fetchUser(final Context context, final ApiCallback callback) {
        String url = "https://api.gpstrack.example/api/v1/center/user";
        HttpUtils.get(
                context,
                url,
                HttpUtils.buildHeaders(context),
                new HttpUtils.ResponseCallback(){
                    @Override
                    public void onResult(int resultCode, String error, String content) {
                        if (resultCode != 0){
                            callback.onResult(-1, error, content);
                            return;
                        }
                        try {
                            // Concatenating with "" turns a null content into the text "null"
                            // rather than passing null to the parser.
                            String sMessage = "" + content;
                            ResData parseObject = JSON.parseObject(sMessage, ResData.class);
                            String t = context.getString(2131820682);
                            int code = parseObject.getCode();
                            if(code == 1002){
                                callback.onResult(-1, code + "", "");
                                redirectToLogin(context);
                                return;
                            }
                            if (code == 1){
                                // The data field is turned back into text and parsed again, this
                                // time into ResUser.
                                ResUser resUser = JSON.parseObject(""+parseObject.getData(), ResUser.class);
                                String token = resUser.getToken();
                                String phone = resUser.getPhone();
                                UserManager.getInstance().setUserManagerFromResUser(resUser);
                                // A stored token is replaced only when the reply carries a
                                // non-empty one.
                                if (!TextUtils.isEmpty(token)){
                                    UserManager.getInstance().setToken(resUser.getToken());
                                }
                                /**
                                 * 验证签名是否成功
                                 */
                                boolean b = HttpUtils.verifySignature(resUser.getCid(), resUser.getNickname(), resUser.getIsvip(), resUser.getVip_expired_at(), resUser.getSign());
                                // When the signature check fails, the caller gets -1 and the login
                                // screen opens. This path does not clear the session and sets no
                                // intent flags, unlike redirectToLogin.
                                if (!b){
                                    callback.onResult(-1, code + "", "");
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    return;
                                }
                                // On success the message is empty and data is the string form of
                                // the data field.
                                callback.onResult(0 , "", "" + parseObject.getData());

                            }else {
                                String s2 = parseObject.getData().toString();
                                callback.onResult(-1, code + "", s2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(-1, "catch了", content);
                        }
                    }
                }
        );
    }

    /**
     * Clears the session first, then starts login with NEW_TASK and CLEAR_TASK. The previous
     * activities are removed, so Back cannot return to them, and a non-activity context can also
     * start the screen.
     */
    public static void redirectToLogin(Context context){
        SessionManager.getInstance().clear();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
