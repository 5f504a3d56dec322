/*
 * Bean grouping a phone number with an id, a friend flag, a coordinate pair, address, country and
 * operator strings, and a long timestamp, each behind a plain getter and setter.
 */
package com.torvovo.gps.model.response;

public class ResTraceLookFor {
    private String phone;
    private String frid;
    private boolean is_friend;
    /**
     * Latitude and longitude read as 0.0 until set.
     */
    private double lat;
    private double lng;
    private String address;
    private String country;
    private String operator;
    private long timestamp;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFrid() {
        return frid;
    }

    public void setFrid(String frid) {
        this.frid = frid;
    }

    /**
     * The getter is isIs_friend because the field is named is_friend; bean tooling derives the
     * property name from this getter, so renaming it can change how the field is mapped.
     */
    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
