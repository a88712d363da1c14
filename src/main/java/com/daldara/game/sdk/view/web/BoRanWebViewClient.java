/*
 * Decides where links in SDK web pages go: http and https links are governed by loadInside, and
 * any other scheme is sent to other apps only when openApps is set.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDK 网页的 WebViewClient
 */
public class BoRanWebViewClient extends WebViewClient {

    private final Activity mActivity;
    private final boolean mLoadInside;
    private final boolean mOpenApps;

    /**
     * @param loadInside http(s) 链接在本页打开
     * @param openApps   其它协议（如 weixin://、alipays://）交给能处理的应用
     */
    public BoRanWebViewClient(Activity activity, boolean loadInside, boolean openApps) {
        mActivity = activity;
        mLoadInside = loadInside;
        mOpenApps = openApps;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (mLoadInside) {
                view.loadUrl(url);
                return true;
            }
            // Returning false lets WebView do its own loading of the link.
            return false;
        }
        if (mOpenApps) {
            try {
                // Opens the link as a view intent, so an installed app that handles the scheme
                // takes it over.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even when no app could open the link, so WebView does not try to load a
            // scheme it cannot show.
            return true;
        }
        return false;
    }
}
