/*
 * A WebView that an Activity builds with one URL, configures and loads at once, and that lets page
 * scripts drive the hosting Activity through a bridge object registered as appAndroidJS.
 * Construction runs configWebView before loadUrl, so the clients, the back-key handling and the
 * bridge are in place when the first page starts. The WebView calls bridge methods on a background
 * thread, so every bridge method except identityAuthenticationCallBack posts its work to a
 * main-looper Handler before it touches the Activity, SDK state or the view. Results go back to
 * the page as javascript: URLs that call page functions such as paySuccess, payFail and
 * haveWeChat. The owning Activity must forward onActivityResult so that the chrome client receives
 * results.
 */
package com.daldara.game.sdk.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

public class CommonWebView extends WebView {

    /**
     * Hosting Activity; it is the context for the clients and the download listener, and it is
     * finished by the back key and by several bridge calls.
     */
    private Activity mActivity;
    /**
     * Initial page, loaded once at the end of construction.
     */
    private String mUrl;
    private BoRanWebViewClient mBoRanWebViewClient;
    private BoRanWebChromeClient mBoRanWebChromeClient;
    /**
     * Obtained once in the constructor and used only by copyText.
     */
    private ClipboardManager mClipboardManager;

    public CommonWebView(Activity activity, String url) {
        super(activity);
        this.mActivity = activity;
        this.mUrl = url;
        this.mClipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
    }

    /**
     * Configuration must come before the load, or the first page could start without the bridge or
     * the custom clients.
     */
    private void initView() {
        configWebView();
        loadUrl(mUrl);
    }

    /**
     * Called once, from initView; it applies settings, installs the clients, back-key handling and
     * the bridge, and wipes stored page state.
     */
    private void configWebView() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        WebSettings settings = this.getSettings();
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        // Together with clearCache(true) below, this makes each load go to the network instead of
        // to stored copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        mBoRanWebChromeClient = new BoRanWebChromeClient(mActivity);
        setWebChromeClient(mBoRanWebChromeClient);

        mBoRanWebViewClient = new BoRanWebViewClient(mActivity, true, true);
        setWebViewClient(mBoRanWebViewClient);

        setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));

        // Only ACTION_DOWN of the back key is consumed; other keys and ACTION_UP pass through. A
        // page whose URL contains the _6lyx_init_home marker closes the Activity at once.
        // Otherwise one history entry is popped, and the Activity closes only when no history is
        // left.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (getUrl() != null && getUrl().contains("_6lyx_init_home")) {
                        mActivity.finish();
                    } else {
                        if (canGoBack()) {
                            goBack();
                        } else {
                            mActivity.finish();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // The view needs focus for its OnKeyListener to receive the back key.
        requestFocus();
        // Because history is cleared before the first load, canGoBack is false on the first page,
        // so back from there finishes the Activity.
        clearCache(true);
        clearHistory();
        clearFormData();
        // Page scripts reach JSInterfaceObj as window.appAndroidJS; only its methods annotated
        // with @JavascriptInterface can be called.
        addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
    }

    public BoRanWebViewClient getBoRanWebViewClient() {
        return mBoRanWebViewClient;
    }

    // Forwards activity results to the chrome client
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBoRanWebChromeClient != null) {
            mBoRanWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Inner class, so each bridge method can reach mActivity, mClipboardManager and the WebView's
     * own loadUrl and history.
     */
    class JSInterfaceObj {

        /**
         * Closes the hosting Activity without touching login state.
         */
        @JavascriptInterface
        public void exitWebView() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }
            });
        }

        /**
         * When the orientation setting is 0, landscape is requested first. Only if a logout
         * listener is registered are the stored user details cleared and code 215 reported to it.
         * The Activity is finished in either case, so with no listener the user details stay
         * stored.
         */
        @JavascriptInterface
        public void userExit() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == 0) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        if (SdkManager.defaultSDK().getOnLogoutListener() != null) {
                            UserCookies.getInstance(mActivity).clearUserInfo();
                            SdkManager.defaultSDK().getOnLogoutListener().callBack(215, "注销");
                        }
                        mActivity.finish();
                    }
                }
            });
        }

        /**
         * Runs exactly the same steps as userExit.
         */
        @JavascriptInterface
        public void changeAccount() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == 0) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        if (SdkManager.defaultSDK().getOnLogoutListener() != null) {
                            UserCookies.getInstance(mActivity).clearUserInfo();
                            SdkManager.defaultSDK().getOnLogoutListener().callBack(215, "注销");
                        }
                        mActivity.finish();
                    }
                }
            });
        }

        /**
         * Empty input is rejected on the calling thread, before anything is posted. The password
         * is changed only while a user is logged in and the account matches the logged-in one. The
         * new password is hashed with authEncode, keyed by the device id, and written to
         * UserCookies and then to the login history. A failure in the history write is printed and
         * swallowed, so the cookie change stays in effect.
         */
        @JavascriptInterface
        public void onPwdChange(final String account, String pwd) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        if (UserCookies.getInstance(mActivity).isLogin()) {
                            if (UserCookies.getInstance(mActivity).getAccount().equals(account)) {
                                String authPwd = new MD5Encode().authEncode(pwd, Utils.getInstance().getDeviceId(mActivity));
                                UserCookies.getInstance(mActivity).pwdChange(authPwd);
                                try {
                                    new LoginHistoryService(mActivity).updatePwd(account, authPwd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Only logs the code, so it runs directly on the bridge thread without posting.
         */
        @JavascriptInterface
        public void identityAuthenticationCallBack(int code) {
            Log.d("JSInterfaceObj", "code:" + code);
        }

        /**
         * All three strings must be non-empty, or nothing happens. The payment is started with the
         * fixed argument 1. Status 1 calls paySuccess on the page and any other status calls
         * payFail, each with the order number; for example, status 0 for order A1 loads
         * javascript: payFail("A1").
         */
        @JavascriptInterface
        public void androidAliPay(final String productName, final String money, final String orderNum) {
            if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(money) || TextUtils.isEmpty(orderNum)) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new Alipay(mActivity).doAlipay(productName, money, orderNum, 1, new PayPlatformCallBackListener() {
                        @Override
                        public void callBack(int status, String msg) {
                            if(status == 1) {
                                loadUrl("javascript: paySuccess(\""+orderNum+"\")");
                            } else {
                                loadUrl("javascript: payFail(\""+orderNum+"\")");
                            }
                        }
                    });
                }
            });
        }


        /**
         * Pops one history entry if there is one; unlike the back key, it never finishes the
         * Activity.
         */
        @JavascriptInterface
        public void webGoBack() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (canGoBack()) {
                        CommonWebView.super.goBack();
                    }
                }
            });
        }

        /**
         * Answers through the page's haveWeChat function: 1 when the hard-coded package is
         * installed and 2 when it is not.
         */
        @JavascriptInterface
        public void haveWeChat() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean haveWeixin = checkApkExist(mActivity,"com.tencent.mm");
                    String script = "javascript: haveWeChat(" + (haveWeixin ? 1 : 2) + ")";
                    loadUrl(script);
                }
            });
        }


        /**
         * Puts the text on the clipboard as plain text with a null label and then confirms it with
         * a short toast.
         */
        @JavascriptInterface
        public void copyText(final String content) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
                    Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * A null or empty name returns false without a lookup. Otherwise getApplicationInfo either
     * succeeds, giving true, or throws NameNotFoundException for a package it cannot find, giving
     * false.
     */
    private boolean checkApkExist(Context context, String packagename) {
        if (packagename == null || "".equals(packagename)) {
            return false;
        }
        boolean exist = false;
        try {
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            exist = true;
        } catch (PackageManager.NameNotFoundException e) {
            exist = false;
        }
        return exist;
    }
}
