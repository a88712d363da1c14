/*
 * Groups the Application-level setup into one static call, meant to run from Application.onCreate.
 * It initialises resource lookup by name, the Utils helper, Volley, the crash handler, and the
 * auto and ads plugins. It then registers the activity lifecycle callbacks, one after another in
 * that fixed order.
 */
package com.daldara.game.sdk.util;

import android.app.Application;

import com.daldara.game.common.VolleySingleton;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.autosdk.AdsSdkPlugin;
import com.daldara.game.sdk.autosdk.AutoSdkPlugin;
import com.daldara.game.sdk.crash.CrashHandler;
import com.daldara.game.sdk.liefycle.ActivityLifecycle;

/**
 * SDK工具
 * 使用Application相关功能的类可由此类统一初始化
 */

public final class DaldaRaApplicationUtils {

    /**
     * 统一初始化
     * @param application application
     */
    public static void onCreate(Application application){
        //按名称查找资源
        UtilResources.init(application);
        //初始化工具类
        Utils.getInstance().checkApplication(application);
        //初始化Volley
        VolleySingleton.initialize(application);
        //自动任务相关
        CrashHandler.getInstance().init(application);
        AutoSdkPlugin.getInstance().init(application);
        AdsSdkPlugin.getInstance().init(application);
        ActivityLifecycle.register(application);
    }

}
