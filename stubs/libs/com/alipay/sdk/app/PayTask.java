/*
 * Stand-in for the Alipay SDK's PayTask. The real SDK needs the Alipay app or Alipay's own servers, which this
 * host has neither of; this one never pays: every payment answers the result of a payment the user left unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers resultStatus 6001 (the payer cancelled), with no result: the order stays unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
