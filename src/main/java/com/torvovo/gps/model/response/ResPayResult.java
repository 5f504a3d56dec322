/*
 * Wraps a payment SDK result map by copying its resultStatus and result entries into fields that
 * have getters but no setters.
 */
package com.torvovo.gps.model.response;

import java.util.Map;

/** Alipay's payV2 result map. */
public class ResPayResult {
    private String resultStatus;
    private String result;

    /**
     * A missing key leaves that field null; a null map throws NullPointerException on the first
     * get.
     */
    public ResPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
