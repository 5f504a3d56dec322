/*
 * Plain data bean for one entry of a care list: id, nickname, phone, avatar value and a hide flag,
 * each read and written through a paired getter and setter with no checks.
 */
package com.torvovo.gps.model.response;

public class ResCareList {
    private String cid;
    private String nickname;
    private String phone;
    private String headicon;
    /**
     * Kept as an int rather than a boolean; this class does not interpret its values.
     */
    private int hide;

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

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }
}
