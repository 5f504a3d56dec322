/*
 * Multi-type list entity for one person being cared for. It carries identity (id, nickname, phone,
 * avatar), a coordinate pair, device state (battery, network), a position text and two flags. Its
 * item type is fixed at construction and decides which row layout the adapter uses; every other
 * field stays mutable through setters.
 */
package com.torvovo.gps.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** Item type 1 is a person; 2 is the placeholder row shown to non-members. */
public class ResMyCarePeople implements MultiItemEntity {
    /**
     * Defaults to 1, so JSON-parsed or no-arg instances are person rows; the placeholder row is
     * built only through the int constructor.
     */
    private int itemType = 1;
    private String cid;
    private String nickname;
    private String phone;
    private String headicon;
    /**
     * Latitude and longitude are separate doubles and read as 0.0 until set.
     */
    private double lat;
    private double lng;
    /**
     * The getter is named getIsUser, so bean tools such as fastjson see the property as isUser;
     * renaming it changes how the field is mapped.
     */
    private boolean isUser;
    /**
     * Stored as a plain int; no range is enforced here.
     */
    private int battery;
    private String network;
    private String position;
    private boolean special;

    public ResMyCarePeople() {
    }

    public ResMyCarePeople(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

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

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean getIsUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean getSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }
}
