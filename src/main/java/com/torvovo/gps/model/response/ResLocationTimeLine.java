/*
 * Bean for one timeline entry: an address string paired with a long timestamp, exposed through
 * plain getters and setters.
 */
package com.torvovo.gps.model.response;

public class ResLocationTimeLine {
    private String address;
    private long timestamp;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
