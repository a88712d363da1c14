/*
 * Builds a URL-encoded order string from the order number, subject, amount and a notify URL chosen
 * by type. payV2 blocks until the user finishes, so it runs on a new thread. Its result is then
 * posted to the main looper. Only resultStatus "9000" counts as success.
 */
package com.daldara.game.sdk.task.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 支付宝支付：在后台线程调用支付宝 SDK，结果在主线程回调（status 1 成功）
 */
public class Alipay {

    /**
     * Any other status fails, including null when the map lacks the key.
     */
    private static final String RESULT_SUCCESS = "9000";

    private final Activity mActivity;

    public Alipay(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param type 1 为支付，其它为充值平台币，决定通知地址
     */
    public void doAlipay(String productName, String money, String orderNum, int type, final PayPlatformCallBackListener listener) {
        String notifyUrl = type == 1 ? LoginDataContainer.getInstance().getAliPayNotifyUrl()
                : LoginDataContainer.getInstance().getAliPayCoinNotifyUrl();
        // Each value is encoded so that & or = inside it cannot split the pairs; subject "A&B"
        // becomes "A%26B".
        final String orderInfo = "out_trade_no=" + encode(orderNum)
                + "&subject=" + encode(productName)
                + "&total_amount=" + encode(money)
                + "&notify_url=" + encode(notifyUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The true argument lets the payment SDK show its own loading UI while this call
                // blocks.
                Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                final String resultStatus = result.get("resultStatus");
                final String memo = result.get("memo");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (RESULT_SUCCESS.equals(resultStatus)) {
                            listener.callBack(1, "支付成功");
                        } else {
                            // Missing status or memo appear as the text "null" in this message.
                            listener.callBack(0, "支付失败：" + resultStatus + " " + memo);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Null becomes an empty value. The catch returns an empty string, though UTF-8 is always
     * supported on the platform.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
