package com.daldara.game.sdk.platform.guopanyouxi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;

/**
 * Lifecycle hooks for this platform. Each one only logs its arguments at error level and takes no
 * other action.
 */
public class GuoPanYouXiLifecycleImpl implements IPlatformSdkLifecycle {

    public GuoPanYouXiLifecycleImpl(Activity activity) {


        Log.e("果盘游戏_sdk", "GuoPanYouXiLifecycleImpl: " + activity);

    }

    @Override
    public void onCreate(Activity activity, Intent intent) {
        Log.e("果盘游戏_sdk", "onCreate: " + activity + ", " + intent);

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.e("果盘游戏_sdk", "onNewIntent: " + activity + ", " + intent);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Log.e("果盘游戏_sdk", "onActivityResult: " + activity + ", " + requestCode + ", " + resultCode + ", " + intent);

    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStart(Activity activity) {

        Log.e("果盘游戏_sdk", "onStart: " + activity);

    }

    @Override
    public void onPause(Activity activity) {

        Log.e("果盘游戏_sdk", "onPause: " + activity);

    }

    @Override
    public void onResume(Activity activity) {

        Log.e("果盘游戏_sdk", "onResume: " + activity);

    }

    @Override
    public void onRestart(Activity activity) {

        Log.e("果盘游戏_sdk", "onRestart: " + activity);

    }

    @Override
    public void onStop(Activity activity) {

        Log.e("果盘游戏_sdk", "onStop: " + activity);

    }

    @Override
    public void onDestroy(Activity activity) {

        Log.e("果盘游戏_sdk", "onDestroy: " + activity);

    }

}
