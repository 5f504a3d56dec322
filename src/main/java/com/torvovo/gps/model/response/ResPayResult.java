package com.torvovo.gps.model.response;

import java.util.Map;

/** Alipay's payV2 result map. */
public class ResPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public ResPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
