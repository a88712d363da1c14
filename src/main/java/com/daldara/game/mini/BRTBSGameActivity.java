/*
 * Hosts a web game in an X5 WebView and bridges it to the platform SDK. onResume drives startup:
 * the first resume checks runtime permissions, SDK init success triggers login, and login success
 * builds the game URL from the returned token and channel, then sets up and loads the WebView on
 * the UI thread. The page calls back through the appAndroidJS bridge for payment, role reporting
 * and user switching, and each call is posted to the main-thread Handler. SDK logout codes blank
 * the page and restart login. Lifecycle events and the back key are forwarded to SdkManager.
 */
package com.daldara.game.mini;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.x5webview.BRX5WebChromeClient;
import com.daldara.game.x5webview.BRX5WebViewClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏启动Activity
 */
public class BRTBSGameActivity extends Activity {
    private static final String TAG = "BR微端游戏包";

    // 网页缓存目录名称。
    private static final String APP_CACHE_DIRNAME = File.separator + "br_web_cache";
    /**
     * Stays null until the first successful login runs initX5WebViews, which is why loadWebViewUrl
     * and onDestroy check for null.
     */
    private WebView mWebView;

    /**
     * Set true only when the init callback reports code 101.
     */
    private boolean isInit = false;
    /**
     * Set true just before initSDK is called, so it means init has been started, not that it has
     * finished. Failure codes and the listener exception set it back to false, so the next
     * onResume tries init again.
     */
    private boolean isSdkInitialized = false;

    private JsonObjectCoder mJsonObjectCoder;

    /**
     * Built while the activity is constructed on the main thread, so it posts to the main looper.
     * The JavaScript bridge methods use it to leave the WebView's bridge thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Built from the login token. Logout sets it to an empty string before reloading.
     */
    private String mGameUrl;

    /**
     * Makes the permission dialog appear at most once. Later resumes with the SDK still not
     * initialized call initSDK directly, whatever the grant result, because
     * onRequestPermissionsResult is empty.
     */
    private boolean isPermissionRequested = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJsonObjectCoder = new JsonObjectCoder();
        setContentView(R.layout.br_activity_main_tbs);
        // Only the SDK lifecycle hook runs here. SDK init is deferred to onResume, and the WebView
        // is deferred to login success.
        SdkManager.defaultSDK().onCreate(this);
    }

    /**
     * Runs on every login success, including re-login after logout. Each run clears the cache and
     * history of the same view, then reapplies settings, clients and the bridge.
     */
    private void initX5WebViews() {
        mWebView = findViewById(R.id.web_view);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //缩放设置
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setSaveFormData(false);
        //设置允许加载本地文件html--->file://XXXX
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // A cached copy is used whenever one exists, even if it has expired; the network is used
        // only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置Application Caches缓存目录
        webSettings.setAppCacheEnabled(true);
        // APP_CACHE_DIRNAME starts with a separator, so this resolves to a br_web_cache folder
        // inside the app files directory.
        webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);


        mWebView.setWebViewClient(new BRX5WebViewClient(this));
        mWebView.setWebChromeClient(new BRX5WebChromeClient(this));
        // Page script reaches the bridge as appAndroidJS. Only methods marked @JavascriptInterface
        // are exposed.
        mWebView.addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
    }

    /**
     * The log reads the field while the load uses the parameter; every caller passes the field, so
     * the two match. Nothing loads before initX5WebViews has run.
     */
    private void loadWebViewUrl(String mGameUrl) {
        Log.i("BR微端游戏包webView地址", this.mGameUrl);
        if (mWebView != null)
            mWebView.loadUrl(mGameUrl);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void showToastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void requestPermissionAndInitSdk() {
        // Before API 23, permissions are granted at install, so init starts at once.
        if (Build.VERSION.SDK_INT < 23) {
            // 低版本系统无需运行时权限，直接初始化
            isSdkInitialized = true;
            initSDK();
            return;
        }

        boolean hasStoragePermission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        boolean hasPhoneStatePermission = (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED);

        if (hasStoragePermission && hasPhoneStatePermission) {
            isSdkInitialized = true;
            initSDK();
        } else {
            // Both permissions are asked for if either one is missing, under request code 1. Init
            // then happens in onResume when the activity comes back from the dialog.
            requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    }, 0x01);
        }
    }

    /**
     * 初始化渠道SDK
     */
    private void initSDK() {

        try {
            // Values come from UtilData, which the application filled through loadParams. The
            // debug flag is always set to true here.
            DaldaRaSdkSetting daldaRaSdkSetting = new DaldaRaSdkSetting();
            daldaRaSdkSetting.setAppid(UtilData.gameAppId);
            daldaRaSdkSetting.setAppkey(UtilData.gameAppKey);
            daldaRaSdkSetting.setDEBUG(true);
            daldaRaSdkSetting.setOrientation(UtilData.orientation);
            SdkManager.defaultSDK().initSDK(this, daldaRaSdkSetting, new SDKCallBackListener() {
                @Override
                public void callBack(int resultCode, String msg) {
                    // Code 101 starts login. Code 103 and every other code clear isSdkInitialized
                    // so the next onResume retries. 103 shows a short toast, any other code shows
                    // a long one.
                    switch (resultCode) {
                        case 101:
                            isInit = true;
                            Log.i(TAG, "初始化成功");
                            Log.i(TAG, "当前渠道为：" + SdkManager.getChannel());
                            //初始化成功之后登录
                            doLogin();
                            break;
                        case 103:
                            showToast("初始化失败：code= " + resultCode + " _ msg=" + msg);
                            Log.i(TAG, "初始化失败：code= " + resultCode + " _ msg=" + msg + "当前渠道为：" + SdkManager.getChannel());
                            isSdkInitialized = false;
                            break;
                        default:
                            // The msg parameter is reused to hold the formatted text, which
                            // includes the code and the original message.
                            msg = String.format(Locale.getDefault(), "初始化失败（其它）：code=%d _ msg=%s", resultCode, msg);
                            isSdkInitialized = false;
                            showToastLong(msg);
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            isSdkInitialized = false;
            e.printStackTrace();
        }

        // Registered right after the init call, whatever its outcome. It is registered again each
        // time initSDK runs.
        SdkManager.defaultSDK().setOnLogoutListener(new SDKCallBackListener() {
            @Override
            public void callBack(int resultCode, String msg) {
                // Codes 215 and 216 are handled the same way: clear the URL, load the empty string
                // into the view, and start login again. Other codes are ignored.
                switch (resultCode) {
                    case 215:
                        mGameUrl = "";
                        loadWebViewUrl(mGameUrl);
                        //重新调用登录接口
                        doLogin();
                        break;
                    case 216:
                        mGameUrl = "";
                        loadWebViewUrl(mGameUrl);
                        //重新调用登录接口
                        doLogin();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void doLogin() {

        try {
            //调用登录
            SdkManager.defaultSDK().login(this, new SDKCallBackListener() {
                @Override
                public void callBack(int resultCode, String msg) {
                    switch (resultCode) {
                        case 210:
                            //登录成功回调
                            Log.i(SdkManager.DaldaRaSdkTag, "登录成功：msg=" + msg);
                            // The decoded login message must hold a token entry, since toString()
                            // is called on it without a null check.
                            String token = mJsonObjectCoder.decode(msg, null).get("token").toString();
                            String channel = SdkManager.getChannel();

                            mGameUrl = UtilData.getGameUrl(token, channel);

                            // WebView setup and loading are posted to the UI thread because the
                            // callback thread is not known. The floating button is requested right
                            // after posting, before the page loads.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initX5WebViews();
                                    loadWebViewUrl(mGameUrl);
                                }
                            });
                            //显示悬浮按钮
                            SdkManager.defaultSDK().showFloatingButton(BRTBSGameActivity.this);
                            break;
                        case 212:
                            showToast("取消登录");
                            break;
                        default:
                            // The msg parameter is reused to hold the formatted failure text,
                            // which is both shown and logged.
                            msg = String.format(Locale.getDefault(), "登录失败：code=%d _ msg=%s", resultCode, msg);
                            showToastLong(msg);
                            Log.i(SdkManager.DaldaRaSdkTag, msg);
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    /*
     * 支付接口
     */
    private void doPay(String str) {
        Log.i(TAG, "执行支付" + str);
        // Any JSONException while filling the parameters returns before the SDK is called, so no
        // payment starts.
        PayData mPayParams = new PayData();
        try {
            JSONObject jsonObject = new JSONObject(str);
            // The page's money value is divided by 100: for example "600" becomes 6.0. An absent
            // key gives "0", which becomes 0.0.
            mPayParams.setMoney(Float.parseFloat(getJsonFloat(jsonObject, "money")) / 100);
            mPayParams.setProductName(getJsonString(jsonObject, "productName"));//String 道具名称
            mPayParams.setProductDec(getJsonString(jsonObject, "productDec"));//String 道具描述
            mPayParams.setProductId(getJsonString(jsonObject, "productId"));//String 道具Id
            // The purchase count is always 1, whatever the page sends.
            mPayParams.setProductCount(1);//int 购买数量
            mPayParams.setCurrencyName(getJsonString(jsonObject, "currencyName"));//String 角色货币名字
            String exchangeRate = getJsonFloat(jsonObject, "exchangeRate");
            // When Utils.isEntity returns true for the string, 0 is used. Otherwise
            // Integer.valueOf needs a whole-number string such as "10".
            mPayParams.setExchangeRate(Utils.getInstance().isEntity(exchangeRate) ? 0 : Integer.valueOf(exchangeRate));//int 兑换比例
            mPayParams.setExtInfo(getJsonString(jsonObject, "extInfo"));//String 自定义数据
            mPayParams.setServerId(getJsonString(jsonObject, "serverId"));//String 区服ID
            mPayParams.setServerName(getJsonString(jsonObject, "serverName"));//String 服务器名称
            mPayParams.setRoleId(getJsonString(jsonObject, "roleId"));//String 游戏角色ID
            mPayParams.setRoleName(getJsonString(jsonObject, "roleName"));//String 角色名
            mPayParams.setRoleLevel(getJsonString(jsonObject, "roleLevel"));//String 角色等级
            String roleBalance = getJsonFloat(jsonObject, "balance");
            mPayParams.setBalance(Utils.getInstance().isEntity(roleBalance) ? 0 : Float.parseFloat(roleBalance));//float 角色拥有的余额
            mPayParams.setRoleVip(getJsonString(jsonObject, "roleVip"));//String VIP等级
            mPayParams.setPartyName(getJsonString(jsonObject, "partyName"));//String 所在公会
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            // Results are only logged for codes 223, 222 and 221. Nothing is reported back to the
            // page.
            SdkManager.defaultSDK().pay(this, mPayParams, new SDKCallBackListener() {
                @Override
                public void callBack(int resultCode, String msg) {
                    switch (resultCode) {
                        // 支付成功
                        case 223:
                            Log.i(TAG, "支付成功:" + msg);
                            break;
                        // 支付失败
                        case 222:
                            Log.i(TAG, "支付失败:" + msg);
                            break;
                        // 支付取消
                        case 221:
                            Log.i(TAG, "支付已取消:" + msg);
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    //json操作
    private String getJsonString(JSONObject jsonObject, String key) throws JSONException {
        // An absent key yields "-" instead of throwing, so optional text fields still get a value.
        return jsonObject.has(key) ? jsonObject.getString(key) : "-";
    }

    private String getJsonFloat(JSONObject jsonObject, String key) throws JSONException {
        // Returns a string, not a float. An absent key yields "0", so the later numeric parse
        // receives a number.
        return jsonObject.has(key) ? jsonObject.getString(key) : "0";
    }

    //角色上报
    private void doRole(String str) {
        Log.i(TAG, "角色上报" + str);
        GameRoleInfo mGameRoleInfo = new GameRoleInfo();
        // The catch covers Throwable, so JSON errors and number-format errors both end the report
        // silently.
        try {
            JSONObject jsonObject = new JSONObject(str);
            mGameRoleInfo.setServerId(getJsonString(jsonObject, "serverId"));//String 区服ID
            mGameRoleInfo.setServerName(getJsonString(jsonObject, "serverName"));//String 服务器名称
            mGameRoleInfo.setRoleId(getJsonString(jsonObject, "roleId"));//String 游戏角色ID
            mGameRoleInfo.setRoleName(getJsonString(jsonObject, "roleName"));//String 角色名
            mGameRoleInfo.setRoleLevel(getJsonString(jsonObject, "roleLevel"));//String 角色等级
            // Epoch milliseconds are integer-divided into seconds, for example 1,234,567 ms
            // becomes 1,234 s.
            mGameRoleInfo.setRoleCTime(System.currentTimeMillis() / 1000);//long 当前时间(秒)
            String roleBalance = getJsonFloat(jsonObject, "balance");
            mGameRoleInfo.setBalance(Utils.getInstance().isEntity(roleBalance) ? 0 : Float.parseFloat(roleBalance));//float 角色拥有的余额
            mGameRoleInfo.setRoleVip(getJsonString(jsonObject, "roleVip"));//String VIP等级
            mGameRoleInfo.setReincarnation(getJsonString(jsonObject, "reincarnation"));//String 转生数
            mGameRoleInfo.setFightingCapacity(getJsonString(jsonObject, "fightingCapacity"));//String 游戏角色战力，没有则传“-”
            mGameRoleInfo.setPartyName(getJsonString(jsonObject, "partyName"));//String 所在公会
            // An absent uploadType becomes "0" and therefore type 0. A non-integer string throws
            // and is caught below.
            mGameRoleInfo.setUploadType(Integer.valueOf(getJsonFloat(jsonObject, "uploadType")));// 角色上报类型

            // The callback is empty, so report results are neither logged nor passed to the page.
            SdkManager.defaultSDK().reportGameRole(this, mGameRoleInfo, new SDKCallBackListener() {
                @Override
                public void callBack(int resultCode, String msg) {


                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Page script calls these methods on a bridge thread. Each one only logs and posts its work to
     * mHandler, so the SDK calls run on the main thread.
     */
    private class JSInterfaceObj {
        @JavascriptInterface
        public void goToBRMiniPayNative(String payData) {
            Log.i(TAG, payData);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //调用支付传递数据
                    doPay(payData);
                }
            });


        }

        @JavascriptInterface
        public void goToBRMiniRoleNative(String roleData) {
            Log.i(TAG, "角色1001上报" + roleData);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //调用角色上报传递数据
                    doRole(roleData);
                }
            });
        }

        @JavascriptInterface
        public void goToBRMiniSwitchUserNative(String data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The logout listener registered in initSDK handles the codes this produces,
                    // reloading the page and logging in again.
                    SdkManager.defaultSDK().logout(BRTBSGameActivity.this);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.defaultSDK().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.defaultSDK().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.defaultSDK().onPause(this);
        // The keep-screen-on flag is set in onResume and cleared here, so it holds only while the
        // game is in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止屏幕在游戏过程中锁屏
        // The first resume goes through the permission check. Later resumes with init still
        // pending, after the dialog or after a failed init, call initSDK directly.
        if (!isSdkInitialized) {
            if (!isPermissionRequested) {
                isPermissionRequested = true;
                requestPermissionAndInitSdk();
            } else {
                isSdkInitialized = true;
                initSDK();
            }
        } else {
            // The SDK resume hook runs only once init has started, so the first resume skips it.
            SdkManager.defaultSDK().onResume(this);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.defaultSDK().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
            // The view exists only after a successful login, so destroy is skipped otherwise.
            mWebView.destroy();
        }
        SdkManager.defaultSDK().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.defaultSDK().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.defaultSDK().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, the result of exitGame is returned and super is never reached. Code
        // 241 finishes and kills the process. Code 243 asks for confirmation first, and only the
        // positive button does the same.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return SdkManager.defaultSDK().exitGame(this, keyCode, event, new SDKCallBackListener() {
                @Override
                public void callBack(int resultCode, String msg) {
                    switch (resultCode) {
                        case 241:
                            //确认退出游戏
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                        case 243:
                            //弹出确认退出对话框
                            new AlertDialog.Builder(BRTBSGameActivity.this)
                                    .setMessage("是否退出游戏？")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }).create().show();

                            break;
                        default:
                            break;
                    }
                }
            });

        }
        // Keys other than a back-key press fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }


}
