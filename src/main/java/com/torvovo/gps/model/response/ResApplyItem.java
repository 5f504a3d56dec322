/*
 * Multi-type list entity: getItemType reports the row kind to the adapter, and the other fields
 * hold the record id, phone and status of one row.
 */
package com.torvovo.gps.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** Item type 1 is the input row; sent invitations use type 2. */
public class ResApplyItem implements MultiItemEntity {
    /**
     * Defaults to 2, so the no-arg constructor and JSON-parsed instances become sent rows; pass 1
     * to the other constructor to build the input row.
     */
    private int itemType = 2;
    private int recid;
    private String phone;
    private int status;

    public ResApplyItem() {
    }

    public ResApplyItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getRecid() {
        return recid;
    }

    public void setRecid(int recid) {
        this.recid = recid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
