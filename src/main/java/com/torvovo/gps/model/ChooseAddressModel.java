/*
 * Row model for an address list: title, subtitle, a lat/lng pair and a selection flag. getItemType
 * returns Type, which is ItemCell (1) unless the int constructor sets another value.
 */
package com.torvovo.gps.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChooseAddressModel implements MultiItemEntity {
    public static final int ItemCell = 1;
    public int Type = ItemCell;
    public boolean isSelected;
    public String title;
    public String subtitle;
    public double lat;
    public double lng;

    @Override
    public int getItemType() {
        return Type;
    }

    public ChooseAddressModel() {
    }

    public ChooseAddressModel(int type) {
        this.Type = type;
    }
}
