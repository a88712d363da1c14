/*
 * X5 WebChromeClient for the game page that shows a page's alert in a native dialog with one
 * confirm button.
 */
package com.daldara.game.x5webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 游戏页面的 X5 WebChromeClient：页面的 alert 以对话框显示
 */
public class BRX5WebChromeClient extends WebChromeClient {

    private final Activity mActivity;

    public BRX5WebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The dialog cannot be cancelled, so its one button, which calls confirm, is the only way
        // to close it.
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // confirm releases the page's script, which stays blocked on the alert
                        // until this is called.
                        result.confirm();
                    }
                }).show();
        // Returning true tells X5 this client handles the alert, so its own alert box is not
        // shown.
        return true;
    }
}
