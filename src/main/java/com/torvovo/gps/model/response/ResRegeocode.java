/*
 * Bean holding a single formatted_address string behind a plain getter and setter.
 */
package com.torvovo.gps.model.response;

public class ResRegeocode {
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }
}
