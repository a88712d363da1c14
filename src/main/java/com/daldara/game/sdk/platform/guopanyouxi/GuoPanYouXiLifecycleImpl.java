/*
 * Implements the platform lifecycle hooks by doing nothing but logging, at error level under the
 * tag from GuoPanYouXiSdkImpl, the activity and the arguments each hook receives. No state is kept
 * between calls, so the hooks can run in any order and any number of times without effect beyond
 * the log.
 */
package com.daldara.game.sdk.platform.guopanyouxi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;

public class GuoPanYouXiLifecycleImpl implements IPlatformSdkLifecycle {

    /**
     * The activity is only logged and not stored.
     */
    public GuoPanYouXiLifecycleImpl(Activity activity) {


        Log.e(GuoPanYouXiSdkImpl.TAG, "GuoPanYouXiLifecycleImpl: " + activity);

    }

    @Override
    public void onCreate(Activity activity, Intent intent) {
        Log.e(GuoPanYouXiSdkImpl.TAG, "onCreate: " + activity + ", " + intent);

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.e(GuoPanYouXiSdkImpl.TAG, "onNewIntent: " + activity + ", " + intent);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Log.e(GuoPanYouXiSdkImpl.TAG, "onActivityResult: " + activity + ", " + requestCode + ", " + resultCode + ", " + intent);

    }

    /**
     * Left empty, so permission results produce neither a log line nor any other effect.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStart(Activity activity) {

        Log.e(GuoPanYouXiSdkImpl.TAG, "onStart: " + activity);

    }

    @Override
    public void onPause(Activity activity) {

        Log.e(GuoPanYouXiSdkImpl.TAG, "onPause: " + activity);

    }

    @Override
    public void onResume(Activity activity) {

        Log.e(GuoPanYouXiSdkImpl.TAG, "onResume: " + activity);

    }

    @Override
    public void onRestart(Activity activity) {

        Log.e(GuoPanYouXiSdkImpl.TAG, "onRestart: " + activity);

    }

    @Override
    public void onStop(Activity activity) {

        Log.e(GuoPanYouXiSdkImpl.TAG, "onStop: " + activity);

    }

    @Override
    public void onDestroy(Activity activity) {

        Log.e(GuoPanYouXiSdkImpl.TAG, "onDestroy: " + activity);

    }

}
