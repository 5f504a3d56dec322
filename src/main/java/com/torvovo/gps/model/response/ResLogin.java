/*
 * Login reply bean: LoginActivity fills it from the JSON payload with fastjson, matching
 * properties by name, and hands it to UserManager. It carries the user id, nickname, phone, a VIP
 * flag with its expiry, and a token.
 */
package com.torvovo.gps.model.response;

public class ResLogin {
    private String cid;
    private String nickname;
    private String phone;
    private boolean isvip;
    /**
     * Primitive long, so a missing value reads as 0, unlike the boxed Long used for the same field
     * in ResUser.
     */
    private long vip_expired_at;
    private String token;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

    public boolean getIsvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public long getVip_expired_at() {
        return vip_expired_at;
    }

    public void setVip_expired_at(long vip_expired_at) {
        this.vip_expired_at = vip_expired_at;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
