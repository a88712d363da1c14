/*
 * Sets up the process-wide web runtime before any activity starts. After the base application's
 * own setup, it passes two loader flags to QbSdk, starts the X5 environment with a callback that
 * only logs whether the view core loaded, and loads app parameters through UtilData. It then
 * configures the singleton cache interceptor that serves web game resources from disk.
 */
package com.daldara.game.mini;

import android.content.Context;
import android.util.Log;

import com.daldara.game.sdk.DaldaRaApplication;
import com.daldara.game.x5webview.BRCacheExtensionConfig;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.HashMap;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * 应用初始化
 */
public class BRGameApplication extends DaldaRaApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("app", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        HashMap map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(getApplicationContext(), cb);
        // loadParams has to run first because the next two statements read UtilData.cache. When it
        // is true, the interceptor is forced on and uses CacheType.FORCE; otherwise it uses
        // NORMAL.
        UtilData.loadParams(this);
        WebViewCacheInterceptorInst.getInstance().enableForce(UtilData.cache);
        // The size limit is computed in long so it cannot overflow int: 1024*1024*1024*2 =
        // 2,147,483,648 bytes. Entries go under the app cache directory in x5_cache_dir, and the
        // extension config receives json, fnt, cfg, data, mp3, png and jpg.
        WebViewCacheInterceptorInst.getInstance().init(
                new WebViewCacheInterceptor
                        .Builder(this)
                        .setCachePath(new File(getCacheDir(), "x5_cache_dir"))
                        .setCacheSize(1024L * 1024L * 1024L * 2L)
                        .setConnectTimeoutSecond(20)
                        .setReadTimeoutSecond(20)
                        .setCacheType(UtilData.cache ? CacheType.FORCE : CacheType.NORMAL)
                        .setCacheExtensionConfig((new BRCacheExtensionConfig())
                                .addExtension("json")
                                .addExtension("fnt")
                                .addExtension("cfg")
                                .addExtension("data")
                                .addExtension("mp3")
                                .addExtension("png")
                                .addExtension("jpg")
                        )

        );
    }


}
