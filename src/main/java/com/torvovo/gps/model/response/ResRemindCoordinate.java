/*
 * Parcelable record of a remind place: a geo id, title, description, address, a longitude and
 * latitude pair, and a list of friend strings. A Parcel has no field names, so writeToParcel and
 * the Parcel constructor must handle the fields in the same order. The list screen puts an
 * instance in a Bundle, and the edit screen rebuilds it through CREATOR.
 */
package com.torvovo.gps.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A saved remind place; passed to the edit screen as the Intent extra "model". */
public class ResRemindCoordinate implements Parcelable {
    private int geo_id;
    private String title;
    private String desc;
    private String address;
    private double lng;
    private double lat;
    /**
     * Starts as an empty list, so the Parcel constructor can read into it and getFriends returns
     * non-null unless setFriends is given null.
     */
    private List<String> friends = new ArrayList<>();

    public ResRemindCoordinate() {
    }

    protected ResRemindCoordinate(Parcel in) {
        geo_id = in.readInt();
        title = in.readString();
        desc = in.readString();
        address = in.readString();
        lng = in.readDouble();
        lat = in.readDouble();
        // readStringList fills the existing list in place; this works because the field
        // initializer has already run before the constructor body.
        in.readStringList(friends);
    }

    public static final Creator<ResRemindCoordinate> CREATOR = new Creator<ResRemindCoordinate>() {
        @Override
        public ResRemindCoordinate createFromParcel(Parcel in) {
            return new ResRemindCoordinate(in);
        }

        @Override
        public ResRemindCoordinate[] newArray(int size) {
            return new ResRemindCoordinate[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(geo_id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(address);
        // Longitude is written before latitude, matching the read order in the constructor;
        // changing only one side would swap the two coordinates.
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        dest.writeStringList(friends);
    }

    public int getGeo_id() {
        return geo_id;
    }

    public void setGeo_id(int geo_id) {
        this.geo_id = geo_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public List<String> getFriends() {
        return friends;
    }

    public void setFriends(List<String> friends) {
        this.friends = friends;
    }
}
