/*
 * Copies the two entries that matter out of the result map that Alipay returns.
 */
package com.example.enjoylife.bean.result;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果 Map
 */
public class AliPayResult {
    private String resultStatus; //9000 为支付成功
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        // A missing key gives null for that field, not an empty string.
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
