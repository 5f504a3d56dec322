/*
 * Multi-type list entity for one invite message, carrying an id, a phone, nickname and avatar, an
 * int status and a long creation time, each behind a plain getter and setter.
 */
package com.torvovo.gps.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResInviteMsg implements MultiItemEntity {
    private int id;
    private String phone;
    private String nickname;
    private String headicon;
    private int status;
    private long create_time;

    @Override
    public int getItemType() {
        // Always 1, so every instance uses the same row layout in a multi-type adapter; unlike
        // ResApplyItem, the type cannot be set through a constructor.
        return 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
