// Replacement for the CacheWebView library (not served): a small working web cache with only the members the project calls.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceResponse;

import java.util.Map;

/**
 * The process-wide web cache.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst sInstance = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor mInterceptor;
    private boolean mForce;

    public static WebViewCacheInterceptorInst getInstance() {
        return sInstance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        mInterceptor = new WebViewCacheInterceptor(builder);
        mInterceptor.enableForce(mForce);
    }

    public void enableForce(boolean force) {
        mForce = force;
        if (mInterceptor != null) {
            mInterceptor.enableForce(force);
        }
    }

    public WebResourceResponse interceptRequest(String method, String url, Map<String, String> headers) {
        return mInterceptor == null ? null : mInterceptor.interceptRequest(method, url, headers);
    }
}
