/*
 * Runs the base Application.onCreate, logs a message, then passes this application object to
 * DaldaRaApplicationUtils.onCreate so setup starts with the process.
 */
package com.daldara.game.sdk;

import android.app.Application;
import android.util.Log;

import com.daldara.game.sdk.util.DaldaRaApplicationUtils;

/**
 * sdk 的初始化在 onCreate 中完成
 */
public class DaldaRaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("示例_SDK","进入自己的application");
        DaldaRaApplicationUtils.onCreate(this);
    }
}
