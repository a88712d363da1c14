/*
 * Keeps one FloatingView and, while showing is on, moves it into the content frame of whichever
 * activity ActivityLifecycle reports as top. showFloatingView turns showing on and attaches to the
 * current top activity, and hideFloatingView turns it off and detaches. The stored layout params
 * carry the icon position from one activity to the next.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.liefycle.ActivityLifecycle;
import com.daldara.game.sdk.util.Utils;

public class FloatingViewWindow implements ActivityLifecycle.OnTopActivityListener {

    private Activity mActivity;
    private boolean isShowingFloatingView;
    private FloatingView mFloatingView;
    private FrameLayout.LayoutParams mFloatingViewParams;

    public FloatingViewWindow(Activity activity) {
        mActivity = activity;
        // Registers as the top-activity listener before the view exists, so a callback that fires
        // before initViews finishes would find a null view.
        ActivityLifecycle.setTopActivityListener(this);
        initViews();
    }

    private void initViews() {


        mFloatingViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mFloatingViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        mFloatingViewParams.leftMargin = 0;
        // Start position is the left edge, with the top margin at half the screen height in
        // portrait or a fifth of the screen width in landscape. For example, a 1920px height gives
        // 960.
        if (Utils.getInstance().getScreenOrientation(mActivity) == Configuration.ORIENTATION_PORTRAIT) {
            mFloatingViewParams.topMargin = UtilDPI.getScreenHeight(mActivity) / 2;
        } else {
            mFloatingViewParams.topMargin = UtilDPI.getScreenWidth(mActivity) / 5;
        }
        mFloatingView = new FloatingView(mActivity);
    }

    /**
     * Does nothing when no view exists.
     */
    public void refItemsData() {
        if (mFloatingView != null) {
            mFloatingView.refItemsData();
        }
    }

    @Override
    public void onTopActivityChanged(Activity topActivity) {
        // A hidden icon stays hidden; SDK pages keep no floating icon, and it stays on the previous activity.
        if (!isShowingFloatingView || topActivity instanceof SDKActivity) {
            return;
        }
        if (mFloatingView.getParent() != null) {
            ((ViewGroup) mFloatingView.getParent()).removeView(mFloatingView);
            // Reads the params back from the view so the position it was dragged to is kept when
            // it moves into the next activity.
            mFloatingViewParams = (FrameLayout.LayoutParams) mFloatingView.getLayoutParams();
        }
        ActivityLifecycle.getTopContent().addView(mFloatingView, mFloatingViewParams);
    }

    /**
     * A second call while showing only logs and returns.
     */
    public void showFloatingView() {
        if (isShowingFloatingView) {
            Log.i(SdkManager.DaldaRaSdkTag, "悬浮框调用异常:悬浮框显示中");
            return;
        }
        isShowingFloatingView = true;
        onTopActivityChanged(ActivityLifecycle.getTopActivity());
        Log.i(SdkManager.DaldaRaSdkTag, "游戏SDK悬浮框添加成功");
    }

    public void hideFloatingView() {
        if (isShowingFloatingView) {
            isShowingFloatingView = false;
            // Removes the view from whichever activity holds it, which is not the top one over an SDK page.
            if (mFloatingView.getParent() != null) {
                ((ViewGroup) mFloatingView.getParent()).removeView(mFloatingView);
            }
            Log.i(SdkManager.DaldaRaSdkTag, "悬浮框隐藏成功");
        } else {
            Log.i(SdkManager.DaldaRaSdkTag, "悬浮框隐藏失败（当前没有显示）");
        }
    }
}
