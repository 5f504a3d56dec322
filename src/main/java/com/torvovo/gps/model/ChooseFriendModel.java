/*
 * Row model for picking a friend: cid, phone, nickname, head icon and a selection flag.
 * getItemType returns Type, which is ItemCell (1) unless the int constructor sets another value.
 */
package com.torvovo.gps.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChooseFriendModel implements MultiItemEntity {
    public static final int ItemCell = 1;
    public int Type = ItemCell;
    public boolean isSelected;
    public String cid;
    public String phone;
    public String nickname;
    public String headicon;

    @Override
    public int getItemType() {
        return Type;
    }

    public ChooseFriendModel() {
    }

    public ChooseFriendModel(int type) {
        this.Type = type;
    }
}
