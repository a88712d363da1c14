/*
 * Starts the attached platform SDK, if there is one, and then shows the SDK's own full-screen init
 * dialog, ordering the two around the platform's splash page. When the platform has its own splash
 * page, the dialog waits until the platform reports code 1 through mPlatformCallBackListener.
 * Otherwise it follows the platform init call directly, or runs alone when no platform SDK is
 * given.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.view.InitView;
import com.daldara.game.sdk.widget.SdkDialog;

public class PlatformInit {

    private Activity mActivity;
    private DaldaRaSdkSetting mDaldaraSdkSetting;

    private IPlatformSdk mPlatformSdk;

    private boolean hasOneselfStartPage;

    private OnLiuLianInitCompleteListener mOnLiuLianInitCompleteListener;

    public PlatformInit(Activity activity, DaldaRaSdkSetting daldaraSdkSetting, IPlatformSdk platformSdk) {
        this.mActivity = activity;
        this.mDaldaraSdkSetting = daldaraSdkSetting;
        this.mPlatformSdk = platformSdk;
        if (this.mPlatformSdk != null) {
            // Read once here; initPlatform and the callback both test it, so only one of those two
            // paths starts the init dialog.
            hasOneselfStartPage = mPlatformSdk.hasSplashPage();
        }
    }

    public void initPlatform(OnLiuLianInitCompleteListener onLiuLianInitCompleteListener) {
        mOnLiuLianInitCompleteListener = onLiuLianInitCompleteListener;
        if (mPlatformSdk != null) {
            mPlatformSdk.initPlatformSdk(mActivity, mDaldaraSdkSetting, mPlatformCallBackListener);
            if (hasOneselfStartPage) {
                return;
            }
        }
        initBoRanSdk();
    }

    PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {
        @Override
        public void callBack(int code, String msg, boolean isLoading) {
            switch (code) {
                case 1:
                    if (hasOneselfStartPage) {
                        initBoRanSdk();
                    }
                    break;
            }
        }
    };

    private void initBoRanSdk() {
        // Posted to the UI thread, since initBoRanSdk can be reached from the platform callback as
        // well as from initPlatform.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkDialog sdkDialog = new SdkDialog(mActivity, UtilResources.getStyleId("br_full_screen_dialog"));
                sdkDialog.setContentView(new InitView(mActivity, sdkDialog, mDaldaraSdkSetting, mOnLiuLianInitCompleteListener).getMainView());
                sdkDialog.setCanceledOnTouchOutside(false);
                sdkDialog.setCancelable(false);
                // The dialog and its InitView are still built when the setting asks to skip the
                // splash; only the show call is skipped.
                if (!mDaldaraSdkSetting.isSkipSplash()) sdkDialog.show();
            }
        });
    }

    public interface OnLiuLianInitCompleteListener {
        void onLiuLianInitComplete();
    }

}
