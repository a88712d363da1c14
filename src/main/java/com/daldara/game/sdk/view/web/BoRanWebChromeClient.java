/*
 * Lets SDK web pages pick files: onShowFileChooser starts the system picker, and the host activity
 * must pass its result to onActivityResult, which returns the chosen URIs to the page. One pending
 * callback is kept between those two calls.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * SDK 网页的 WebChromeClient：网页选择文件时打开系统选择器，结果经 onActivityResult 交回网页
 */
public class BoRanWebChromeClient extends WebChromeClient {

    /**
     * Request code the host activity must forward to onActivityResult unchanged; other codes are
     * ignored.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 0x1F0;

    private final Activity mActivity;
    /**
     * Waiting callback from the page; null means no picker is open.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public BoRanWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (mFilePathCallback != null) {
            // An earlier callback that was never answered is given null first, since WebView
            // expects each callback to be answered once.
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            mActivity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
        } catch (Exception e) {
            mFilePathCallback = null;
            filePathCallback.onReceiveValue(null);
        }
        // Returning true tells WebView this client owns the callback, including when the picker
        // failed.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        // parseResult gives null for a cancelled pick; the callback is cleared afterwards so a
        // late or repeated result is ignored.
        mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        mFilePathCallback = null;
    }
}
