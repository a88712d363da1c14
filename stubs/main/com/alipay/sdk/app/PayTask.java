// Stand-in for the Alipay SDK (billing, not served): only the member the project calls.
// It answers unpaid ("6001") unless a test's own call to setPaid(true) says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean sPaid;

    public PayTask(Activity activity) {
    }

    /**
     * Only a test's own call sets this.
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        boolean valid = orderInfo != null && orderInfo.contains("out_trade_no=") && orderInfo.contains("total_amount=");
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sPaid && valid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", sPaid && valid ? "" : "unpaid");
        return result;
    }
}
