/*
 * Hosts one SDK screen per launch, chosen by the integer extra KEY_POSITION: 1 opens the login
 * dialog, 2 the payment flow, 4 a web page and 5 the account-switch dialog, while any other value
 * leaves the activity empty. Callers go through the static start or loadUrl methods, which first
 * finish the instance kept in a static field, so a new launch replaces the open one. The web view
 * built for position 4 is kept so activity results can reach it.
 */
package com.daldara.game.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.view.CommonWebView;
import com.daldara.game.sdk.view.center.AutoLoginView;
import com.daldara.game.sdk.view.center.LoginHomeDialog;
import com.daldara.game.sdk.view.center.TrumpetLoginDialog;
import com.daldara.game.sdk.view.pay.PayGameUserEnterView;
import com.daldara.game.sdk.view.pay.PayWebView;
import com.daldara.game.sdk.widget.SdkDialog;

public class SDKActivity extends Activity{
    public static final String INTENT_KEY_WEB_VIEW_URL = "intent_key_web_view_url";

    /**
     * Holds the most recently created instance so that start can close it before launching
     * another; cleared when that instance is destroyed.
     */
    private static SDKActivity instance;

    /**
     * Sends only the position number; extras such as the amount or the login flags must be put on
     * an Intent passed to start(Context, Intent).
     */
    public static void start(Context context, int position){
        Intent intent = new Intent(context, SDKActivity.class);
        intent.putExtra("KEY_POSITION", position);
        start(context,intent);
    }

    public static void loadUrl(Context context, String url){
        Intent intent = new Intent(context, SDKActivity.class);
        intent.putExtra("KEY_POSITION", 4);
        intent.putExtra(INTENT_KEY_WEB_VIEW_URL, url);
        start(context,intent);
    }

    public static void start(Context context, Intent intent){
        // 先关闭已打开的实例
        try {
            // When no instance exists, finish on null throws NullPointerException, which the empty
            // catch absorbs.
            instance.finish();
        } catch (Throwable tr){
        }
        context.startActivity(intent);
    }

    private CommonWebView mCommonWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Bundle bundle = getIntent().getExtras();

        // getInt returns 0 when the key is missing, and 0 matches no case.
        int toPosition = bundle.getInt("KEY_POSITION");
        switch (toPosition){
            case 1:     // 登录首页
                new LoginHomeDialog(this, bundle.getBoolean("KEY_IS_NOT_AUTO_LOGIN"), bundle.getBoolean("IS_LOGIN_SIMPLE")).show();
                break;

            case 2:     // 支付
                float inMoney = bundle.getFloat("KEY_MONEY");
                // A missing KEY_MONEY reads as 0f and so also takes this branch; a positive amount
                // loads PayWebView as the activity's own content instead.
                if(inMoney <= 0f){     // 无金额支付
                    SdkDialog dialog = new SdkDialog(this, UtilResources.getStyleId("br_dialog_login"));
                    PayGameUserEnterView payGameUserEnterView = new PayGameUserEnterView(this, dialog, bundle);
                    dialog.setContentView(payGameUserEnterView);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // The width is changed after show, once the dialog window exists, using 460
                    // passed through UtilDPI.getInt.
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = UtilDPI.getInt(this, 460);
                    dialog.getWindow().setAttributes(layoutParams);
                }
                else{
                    PayWebView payWebView = new PayWebView(this, bundle);
                    setContentView(payWebView);
                }
                break;

            case 4:     // 网页
                String url = bundle.getString(INTENT_KEY_WEB_VIEW_URL);

                mCommonWebView = new CommonWebView(this, url);
                setContentView(mCommonWebView);
                break;

            case 5:       // 切换账号
                // Choosing manual login from the switch dialog opens the login dialog with the
                // not-auto-login flag set and the simple-login flag cleared.
                TrumpetLoginDialog trumpetLoginDialog = new TrumpetLoginDialog(this, new AutoLoginView.OnSwitchAccountListener() {
                    @Override
                    public void onSwitchAccountListener() {
                        // 手动登录
                        new LoginHomeDialog(SDKActivity.this, true, false).show();
                    }
                });
                trumpetLoginDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only position 4 sets mCommonWebView, so results arriving on other screens are dropped.
        if(mCommonWebView != null){
            mCommonWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("SDKActivity","onDestroy");
        // A newer instance can run onCreate before the old one is destroyed; this check keeps the
        // old one's onDestroy from clearing the newer reference.
        if (instance == this) {
            instance = null;
        }

    }
}
