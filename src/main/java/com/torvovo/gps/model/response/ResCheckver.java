/*
 * Bean holding two strings, an SMS message text and a share URL, with snake_case accessor names
 * that follow the field names.
 */
package com.torvovo.gps.model.response;

public class ResCheckver {
    private String sms_msg;
    private String share_url;

    public String getSms_msg() {
        return sms_msg;
    }

    public void setSms_msg(String sms_msg) {
        this.sms_msg = sms_msg;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
