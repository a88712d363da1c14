/*
 * X5 WebViewClient for the game page. It keeps http and https links inside the view, hands other
 * schemes to apps, and serves page requests from the cache library when it has a match.
 */
package com.daldara.game.x5webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * 游戏页面的 X5 WebViewClient：页面请求经网页缓存
 */
public class BRX5WebViewClient extends WebViewClient {

    private final Activity mActivity;

    public BRX5WebViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Web links return false so X5 loads them itself.
            return false;
        }
        try {
            // Other schemes open as a view intent; a failure is printed, and true is still
            // returned so X5 does not load the scheme.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The cache library looks up the request by method, URL and headers, and returns the
        // platform WebResourceResponse type.
        android.webkit.WebResourceResponse cached = WebViewCacheInterceptorInst.getInstance()
                .interceptRequest(request.getMethod(), request.getUrl().toString(), request.getRequestHeaders());
        if (cached == null) {
            // With no cached entry, the default handling runs and the request goes to the network.
            return super.shouldInterceptRequest(view, request);
        }
        // The cached result is rebuilt as an X5 response from its MIME type, encoding and data
        // stream; its status and headers are not copied.
        return new WebResourceResponse(cached.getMimeType(), cached.getEncoding(), cached.getData());
    }
}
