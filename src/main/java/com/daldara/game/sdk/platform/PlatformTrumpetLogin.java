/*
 * Login entry that only opens SDKActivity, passing the number 5 with the activity given at
 * construction.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;

import com.daldara.game.sdk.activity.SDKActivity;

public class PlatformTrumpetLogin {

    private final Activity mActivity;

    public PlatformTrumpetLogin(Activity activity) {

        mActivity = activity;

    }
    public void platformLogin(){
        SDKActivity.start(mActivity, 5);
    }

}
