/*
 * Turns touches on a floating icon into movement, snapping and taps, using a GestureDetector that
 * receives every event first. Its callbacks record the pointer's raw position in mLast and its
 * offset inside the icon in mFirst, and drag the icon as the pointer moves. When a drag is
 * released, onTouch picks the nearer half and animates the icon to that side's edge through
 * release, clamping its vertical position to the screen. A tap opens the user center on the side
 * of the screen that was tapped. Screen size, orientation and status-bar height are read once, in
 * the constructor.
 */
package com.daldara.game.sdk.widget.floating;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.sdk.util.Utils;

/**
 * @Description: 悬浮窗专用监听
 */
public class FloatingOnTouchListener implements View.OnTouchListener {

    /**
     * Receives every position update and tap result.
     */
    private FloatingView mFloatingView;

    private GestureDetector mFloatingGestureDetector;

    /**
     * Read once in the constructor; rotation does not update it.
     */
    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Outside portrait, the code uses mScreenHeight as the horizontal extent.
     */
    private int mScreenOrientation;

    /**
     * The view-relative touch point from onDown, subtracted from raw coordinates to give the
     * icon's top-left. For example, a raw x of 500 with a touch 30 px into the icon puts its left
     * edge at 470.
     */
    private float mFirstX;
    private float mFirstY;

    /**
     * Set by onScroll and cleared on release, so that a release after a tap does not snap.
     */
    private boolean isScrollIng;

    private float mLastX;
    private float mLastY;

    /**
     * Zero when the activity is fullscreen, so raw Y then needs no correction.
     */
    private int mStatusBarHeight;

    private Activity mActivity;

    public FloatingOnTouchListener(Activity activity, FloatingView floatingView){

        this.mFloatingView = floatingView;
        this.mActivity = activity;

        mScreenWidth = UtilDPI.getScreenWidth(mActivity);
        mScreenHeight = UtilDPI.getScreenHeight(mActivity);

        mScreenOrientation = Utils.getInstance().getScreenOrientation(mActivity);

        //检测FLG是否有全屏标志
        if ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            mStatusBarHeight = 0;
        }else{
            mStatusBarHeight = getStatusBarHeight(mActivity);
        }

        mFloatingGestureDetector = new GestureDetector(activity, new FloatingGestureDetector());
    }


    @Override
    public boolean onTouch(final View v, MotionEvent event) {

        // After a scroll, GestureDetector raises no onSingleTapUp and onFling returns false, so
        // the release falls through to the snap code below.
        if (mFloatingGestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Only the release of a drag snaps the icon; the flag is cleared for the next gesture.
        if (isScrollIng && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            isScrollIng = false;

            int finalViewDirection = 0;

            float finalX;
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // The icon's left edge is compared with half the width. With a width of 1080 and a
                // left edge at 600, it snaps right to 1080 minus the icon size.
                if (mLastX - mFirstX > mScreenWidth / 2) {
                    finalX = mScreenWidth - mFloatingView.getIconSize();
                    finalViewDirection = FloatingView.SHOW_RIGHT;
                } else {
                    finalX = 0;  // snap to the left edge
                    finalViewDirection = FloatingView.SHOW_LEFT;
                }

                // if y exceed the screen
                if (mLastY - mFirstY + mFloatingView.getIconSize() > mScreenHeight) {
                    mLastY = mLastY - (mLastY - mFirstY + mFloatingView.getIconSize() - mScreenHeight);
                }

            } else {
                if (mLastX - mFirstX > mScreenHeight / 2) {
                    finalX = mScreenHeight - mFloatingView.getIconSize();
                    finalViewDirection = FloatingView.SHOW_RIGHT;
                } else {
                    finalX = 0;
                    finalViewDirection = FloatingView.SHOW_LEFT;
                }

                // if y exceed the screen
                if (mLastY - mFirstY + mFloatingView.getIconSize() > mScreenWidth) {
                    mLastY = mLastY - (mLastY - mFirstY + mFloatingView.getIconSize() - mScreenWidth);

                }
            }

            // The animation starts from the icon's left edge, whichever side it snaps to.
            mLastX = mLastX - mFirstX;

            // A negative top is raised to 0: adding the difference makes mLastY equal mFirstY.
            if (mLastY - mFirstY < 0) {
                mLastY = mLastY + Math.abs(mLastY - mFirstY);
            }

            release(mLastX, finalX, mLastY, finalViewDirection);

        }

        // gesture detector hasn't consumed the event.
        return false;
    }

    /**
     * Animates X from startX to toX over 400 ms while Y stays fixed. The frames pass -1 and false,
     * and only the final call carries the side flag and true.
     */
    private void release(final float startX, final float toX, final float finalY, final int flag) {
        // The drag's offset is kept for the frames, since a new touch may set another one meanwhile.
        final float firstY = mFirstY;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //调用属性动画
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, toX);
            valueAnimator.setDuration(400);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mFloatingView.updateViewPosition((int) ((Float) animation.getAnimatedValue()).floatValue(), (int) (finalY - firstY), -1, false);
                    }
                }
            });

            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mFloatingView.updateViewPosition((int) toX, (int) (finalY - firstY), flag, true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            // Cleared before start, so the frames rely on the copied firstY rather than the field.
            mFirstX = mFirstY = 0f;
            valueAnimator.start();
        } else {
            // Without ValueAnimator, the icon jumps straight to its final position.
            mFloatingView.updateViewPosition((int) toX, (int) (finalY - mFirstY), flag, true);
            mFirstX = mFirstY = 0f;
        }
    }

    /**
     * Returns 0 if the platform status_bar_height dimen cannot be found.
     */
    private int getStatusBarHeight(Context context) {
        int height = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }

        return height;
    }

    class FloatingGestureDetector implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            mLastX = e.getRawX();
            mLastY = e.getRawY() - mStatusBarHeight;

            mFirstX = e.getX();
            mFirstY = e.getY();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The side is chosen from the tap's raw screen X, not from the icon's position.
            int showViewX = (int)e.getRawX();

            if (mScreenOrientation ==  Configuration.ORIENTATION_PORTRAIT) {
                // A tap on the left half opens the menu to the left, the right half to the right,
                // the same sides as snapping.
                if (mScreenWidth / 2 > showViewX) {
                    mFloatingView.changeUserCenterShow(FloatingView.SHOW_LEFT);
                } else {
                    mFloatingView.changeUserCenterShow(FloatingView.SHOW_RIGHT);
                }
            } else {
                if (mScreenHeight / 2 > showViewX) {
                    mFloatingView.changeUserCenterShow(FloatingView.SHOW_LEFT);
                } else {
                    mFloatingView.changeUserCenterShow(FloatingView.SHOW_RIGHT);
                }
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e, float distanceX, float distanceY) {
            // Marks the gesture as a drag, so its release will snap.
            isScrollIng = true;

            mLastX = e.getRawX();
            mLastY = e.getRawY() - mStatusBarHeight;

            // Same half-screen rule as on release. Passing false marks this side as provisional.
            int flag = FloatingView.SHOW_LEFT;
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // SHOW_RIGHT marks the icon as on the right half while dragging; it is not final
                // until release.
                if (mLastX - mFirstX > mScreenWidth / 2) {
                    flag = FloatingView.SHOW_RIGHT;
                    //靠右边
                }
            } else {
                if (mLastX - mFirstX > mScreenHeight / 2) {
                    flag = FloatingView.SHOW_RIGHT;
                }
            }
            mFloatingView.updateViewPosition((int) (mLastX - mFirstX), (int) (mLastY - mFirstY), flag, false);

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning false leaves a fling's ACTION_UP to onTouch, which snaps it like any other
            // drag release.
            return false;
        }
    }

}
