package com.daldara.game.sdk.view.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;

/**
 * 网页支付页（KEY_PAY_URL），页面经 appAndroidJS 选择渠道支付、支付宝支付或关闭
 */
public class PayWebView extends WebView {

    private final Activity mActivity;

    public PayWebView(Activity activity, Bundle bundle) {
        super(activity);
        mActivity = activity;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new BoRanWebViewClient(activity, true, true));
        addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
        loadUrl(bundle.getString("KEY_PAY_URL"));
    }

    public void close() {
        mActivity.finish();
    }

    class JSInterfaceObj {

        @JavascriptInterface
        public void platformPay(final String orderNum, final String orderMoney) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PlatformPay.getInstance().platFormSdkPay(mActivity, orderNum, orderMoney, PayWebView.this);
                }
            });
        }

        @JavascriptInterface
        public void androidAliPay(final String productName, final String money, final String orderNum) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new Alipay(mActivity).doAlipay(productName, money, orderNum, 1, new PayPlatformCallBackListener() {
                        @Override
                        public void callBack(int status, String msg) {
                            loadUrl("javascript: " + (status == 1 ? "paySuccess" : "payFail") + "(\"" + orderNum + "\")");
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void close() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PayWebView.this.close();
                }
            });
        }
    }
}
