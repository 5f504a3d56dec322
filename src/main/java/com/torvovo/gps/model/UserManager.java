/*
 * Holds the signed-in user's profile as a process-wide singleton. The token and cid are also
 * written to preferences. Their getters reload them from there whenever the in-memory field is
 * empty, so they outlive a new instance. The other fields live only in memory and are filled from
 * login or user responses by the two setUserManagerFrom methods. isLogin reduces to whether
 * getToken returns a non-empty string.
 */
package com.torvovo.gps.model;

import android.text.TextUtils;
import android.util.Log;

import com.torvovo.gps.model.response.ResLogin;
import com.torvovo.gps.model.response.ResUser;

import unnamed.PrefsHelper;

public class UserManager {
    private String token;
    private String cid;
    private String nickname;
    private String phone;
    private String headicon;
    private boolean isvip;
    private long vip_expired_at;
    private int vip;
    private static UserManager mInstance;

    public static UserManager getInstance() {
        if (mInstance == null) {
            Log.e("UserManager重新创建: ", "");
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /**
     * Drops only the shared reference; stored preferences are untouched. The next getInstance
     * builds a fresh object, whose getToken and getCid reload from the saved keys. A reference a
     * caller still holds keeps its old fields.
     */
    public void clear() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public String getToken() {
        // Empty counts as missing, so while the field is empty each call reads "sp_token" again.
        // If that key is also empty, the result is "".
        if (TextUtils.isEmpty(token)) {
            token = PrefsHelper.getInstance().getString("sp_token", "");
        }
        return token;
    }

    public void setToken(String token) {
        // The write goes through saveToken, while getToken reads the key "sp_token".
        this.token = token;
        PrefsHelper.getInstance().saveToken(token);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public String getCid() {
        if (TextUtils.isEmpty(cid)) {
            // Same lazy reload as the token, using the key "sp_cid". setCid writes to that same
            // key, so the round trip matches.
            cid = PrefsHelper.getInstance().getString("sp_cid", "");
        }
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
        PrefsHelper.getInstance().putString("sp_cid", cid);
    }

    public boolean isIsvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public long getVip_expired_at() {
        return vip_expired_at;
    }

    public void setVip_expired_at(long vip_expired_at) {
        this.vip_expired_at = vip_expired_at;
    }

    /**
     * Always overwrites the token, even with an empty one, and leaves vip and headicon unchanged.
     */
    public UserManager setUserManagerFromResLogin(ResLogin resLogin) {
        setCid(resLogin.getCid());
        setNickname(resLogin.getNickname());
        setPhone(resLogin.getPhone());
        setIsvip(resLogin.getIsvip());
        setVip_expired_at(resLogin.getVip_expired_at());
        setToken(resLogin.getToken());
        return this;
    }

    public UserManager setUserManagerFromResUser(ResUser resLogin) {
        setCid(resLogin.getCid());
        setNickname(resLogin.getNickname());
        setPhone(resLogin.getPhone());
        setIsvip(resLogin.getIsvip());
        setVip_expired_at(resLogin.getVip_expired_at());
        setVip(resLogin.getVip());
        // A user response without a token keeps the current session token instead of clearing it.
        if (!TextUtils.isEmpty(resLogin.getToken())){
            setToken(resLogin.getToken());
        }
        setHeadicon(resLogin.getHeadicon());
        return this;
    }


    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
