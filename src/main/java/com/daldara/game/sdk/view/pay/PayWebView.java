/*
 * Web payment page that loads KEY_PAY_URL through CommonWebView and adds an "appPayJS" bridge for
 * channel payment. Page script calls platformPay with an order number and amount, and the call is
 * moved to the main thread before PlatformPay handles it with this view.
 */
package com.daldara.game.sdk.view.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.view.CommonWebView;

/**
 * 网页支付页（KEY_PAY_URL）：支付宝支付与关闭用 CommonWebView 的 appAndroidJS，渠道支付用 appPayJS
 */
public class PayWebView extends CommonWebView {

    private final Activity mActivity;

    public PayWebView(Activity activity, Bundle bundle) {
        super(activity, bundle.getString("KEY_PAY_URL"));
        mActivity = activity;
        // The bridge is added after the superclass has been built and the URL handed to it.
        addJavascriptInterface(new PayJSInterfaceObj(), "appPayJS");
    }

    public void close() {
        // Closing the payment page finishes the whole host activity.
        mActivity.finish();
    }

    class PayJSInterfaceObj {

        @JavascriptInterface
        public void platformPay(final String orderNum, final String orderMoney) {
            // WebView calls JavaScript bridge methods on a background thread, so the payment call
            // is posted to the main looper before it touches the activity.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PlatformPay.getInstance().platFormSdkPay(mActivity, orderNum, orderMoney, PayWebView.this);
                }
            });
        }
    }
}
