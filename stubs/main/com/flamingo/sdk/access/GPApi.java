// Stand-in for the GuoPan channel SDK (sign-in and billing, not served): only the members the project calls.
// Init succeeds when an appId and appKey are given; login makes a uin; logout tells the inner-event observer;
// exit answers "exit"; buy answers unpaid unless a test's own call to setPaid(true) says otherwise.
// Every answer comes later on the main thread, as from the real SDK.
package com.flamingo.sdk.access;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class GPApi {
    public static final int EXIT_GAME = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IGPSDKInnerEventObserver mEventObserver;
    private boolean mInited;
    private boolean mPaid;
    private int mUinSeed = 10000;
    private String mLoginUin = "";

    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
        mEventObserver = observer;
    }

    public void initSdk(Context context, String appId, String appKey, final IGPSDKInitObsv observer) {
        mInited = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        final int code = mInited ? 0 : 1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onInitFinish(new GPSDKInitResult(code));
            }
        });
    }

    public void login(Context context, final IGPUserObsv observer) {
        final int code;
        if (mInited) {
            mLoginUin = String.valueOf(++mUinSeed);
            code = 0;
        } else {
            code = 1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onFinish(new GPUserResult(code));
            }
        });
    }

    public String getLoginUin() {
        return mLoginUin;
    }

    public void logout() {
        mLoginUin = "";
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEventObserver != null) {
                    mEventObserver.onSdkLogout();
                }
            }
        });
    }

    /**
     * Only a test's own call sets this.
     */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public void buy(GPSDKGamePayment payment, final IGPPayObsv observer) {
        final int code = mPaid && !TextUtils.isEmpty(mLoginUin) && payment.mItemPrice > 0 ? 0 : 1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onPayFinish(new GPPayResult(code));
            }
        });
    }

    public void uploadPlayerInfo(GPSDKPlayerInfo info, final IGPUploadPlayerInfoObsv observer) {
        final int code = TextUtils.isEmpty(info.mPlayerId) ? 1 : 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onUploadFinish(new GPUploadPlayerInfoResult(code));
            }
        });
    }

    public void exit(final IGPExitObsv observer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onExitFinish(new GPExitResult(EXIT_GAME));
            }
        });
    }
}
