/*
 * Shows the saved account as logging in and counts down three seconds on the join button, then
 * reports auto-login through OnAutoLoginListener. The timer is created and started during
 * construction, so the countdown begins as soon as the view is built. Tapping the join button ends
 * the wait early, and tapping the switch link abandons it for OnSwitchAccountListener. Both taps
 * cancel the timer first, so onFinish cannot fire a second callback.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.util.UserCookies;

import java.util.Locale;

public class AutoLoginView extends FrameLayout implements View.OnClickListener {

    private Activity mActivity;

    private OnAutoLoginListener mOnAutoLoginListener;
    private OnSwitchAccountListener mOnSwitchAccountListener;
    private Button mBtnJoinGame;
    private TextView mTvSwitchLoginAccount;
    private CountDownTimer mCountDownTimer;

    public AutoLoginView(Activity activity, OnAutoLoginListener listener, OnSwitchAccountListener switchAccountListener) {
        super(activity);
        this.mActivity = activity;
        this.mOnAutoLoginListener = listener;
        this.mOnSwitchAccountListener = switchAccountListener;
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_auto_login_view"), this);
        String account = UserCookies.getInstance(mActivity).getAccount();
        TextView tvAccount = (TextView) findViewById(UtilResources.getId("br_autoLoginAccount"));
        mTvSwitchLoginAccount = (TextView) findViewById(UtilResources.getId("br_autoLoginSwitch"));
        mTvSwitchLoginAccount.setOnClickListener(this);
        // The account comes from UserCookies for this activity and fills the %s of the in-progress
        // label.
        tvAccount.setText(String.format(Locale.getDefault(), "账号 %s 登录中...", account));
        mBtnJoinGame = (Button) findViewById(UtilResources.getId("br_autoLoginSubmit"));
        mBtnJoinGame.setOnClickListener(this);
        // Seeds the join button label with 3 before the first tick, so the full wait shows at
        // once.
        mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("br_login_switch_account"), 3));

        mCountDownTimer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left come from integer division, so 2999 ms shows 2 and 1999 ms
                // shows 1.
                mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("br_login_switch_account"), (int) Math.abs(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Sets the label to 0, then triggers the same auto-login callback that a join tap
                // would.
                mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("br_login_switch_account"), 0));
                mOnAutoLoginListener.onAutoLoginListener();
            }
        };

        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnJoinGame) {
            mCountDownTimer.cancel();
            mOnAutoLoginListener.onAutoLoginListener();
        } else if (v == mTvSwitchLoginAccount) {
            mCountDownTimer.cancel();
            mOnSwitchAccountListener.onSwitchAccountListener();
        }
    }

    public interface OnAutoLoginListener {
        void onAutoLoginListener();
    }

    public interface OnSwitchAccountListener {
        void onSwitchAccountListener();
    }
}
