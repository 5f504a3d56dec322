/*
 * Bean pairing a contact's phone number with a name; both fields are plain strings with unchecked
 * getters and setters.
 */
package com.torvovo.gps.model.response;

public class ResContactPeople {
    private String phone;
    private String name;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
