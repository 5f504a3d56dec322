/*
 * User profile bean with id, nickname, phone, avatar, VIP state and its expiry, a token and a sign
 * string, each behind a plain getter and setter.
 */
package com.torvovo.gps.model.response;

public class ResUser {
    private String cid;
    private String nickname;
    private String phone;
    private String headicon;
    private boolean isvip;
    /**
     * Held alongside the isvip boolean; this class keeps the two values independent and does not
     * check that they agree.
     */
    private int vip;
    /**
     * Boxed Long, so it can be null when the value is absent, unlike the primitive long in
     * ResLogin; unboxing a null here throws NullPointerException.
     */
    private Long vip_expired_at;
    private String token;
    private String sign;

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

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public boolean getIsvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public Long getVip_expired_at() {
        return vip_expired_at;
    }

    public void setVip_expired_at(Long vip_expired_at) {
        this.vip_expired_at = vip_expired_at;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
