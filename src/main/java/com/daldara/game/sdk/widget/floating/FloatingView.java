/*
 * Draws a floating icon that, after three seconds without a touch, fades and slides out toward its
 * side, swaps to an edge image and slides back, and that opens a horizontal popup menu of items
 * taken from the login data. Moves come in through updateViewPosition and menu toggles through
 * changeUserCenterShow, and both restart or cancel the delayed message kept on MyHandler. The
 * flags isShowPopup, isStickEdge and isPlayStickEdgeAnimatorIng, together with mCurShowFlag, are
 * shared by the timer, the animation listeners and the popup dismiss callback. These fields decide
 * the icon image, the red-dot margin and the slide direction.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.common.volley.custom.ImageHelper;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.FloatingItemInfo;
import com.daldara.game.sdk.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class FloatingView extends FrameLayout {

    /**
     * Message code for the delayed edge animation. startStickEdgeAnim removes any pending one
     * before posting, so at most one is queued at a time.
     */
    private static final int HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM = 1001;

    /**
     * Side flag that picks the red-dot margin, the edge image, the slide direction and the popup
     * geometry.
     */
    public static final int SHOW_LEFT = 1; //向左展开
    public static final int SHOW_RIGHT = 2; //向右展开

    private List<FloatingItemInfo> mFloatingItemList;

    private ImageView mIvFloatingIcon;
    private View mRedPointView;
    private FrameLayout mFlMainIconContainer; //icon父容器
    private FrameLayout.LayoutParams mRedPointViewParams;

    private PopupWindow mPopupWindow;
    private LinearLayout mLlPopupView;
    private FrameLayout mFlPopupViewContainer;

    private Activity mActivity;

    /**
     * True while the icon shows an edge image. switchIcon skips its work when this already
     * matches, unless the call is forced.
     */
    private boolean isStickEdge = false;
    /**
     * Set in showPop and cleared only by the popup's dismiss listener. While it is true the edge
     * animation does not start, the red dot stays hidden and position updates keep the current
     * side.
     */
    private boolean isShowPopup = false;
    private int mCurShowFlag = SHOW_LEFT;

    private MyHandler mHandler;

    /**
     * Holds the view through a WeakReference so a queued delayed message does not keep it alive.
     * If the view has been collected, the message is dropped.
     */
    static class MyHandler extends Handler {

        private WeakReference<FloatingView> viewRef;

        public MyHandler(FloatingView view) {
            // The no-argument Handler constructor binds to the current thread's Looper, so
            // handleMessage runs on the thread that built the view.
            super();
            viewRef = new WeakReference<FloatingView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloatingView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM:
                    view.handlerStartStickEdgeAnim();
                    break;
            }
        }
    }

    private int mFloatingIconSize;
    private int mFloatingCloseIconSize;
    private int mRedPointViewMarginOffsetSize;
    private int mRedPointViewSize;

    private int mMenuMargin;

    private int mPopupXOffsetSize;
    private int mPopupYOffsetSize;

    public FloatingView(final Activity activity) {
        super(activity);
        mHandler = new MyHandler(this);
        mActivity = activity;

        mFloatingIconSize = UtilDPI.dip2px(activity, 50f);
        mFloatingCloseIconSize = UtilDPI.dip2px(activity, 20.5f);
        mRedPointViewMarginOffsetSize = UtilDPI.dip2px(activity, 2f);
        mRedPointViewSize = UtilDPI.dip2px(activity, 8f);

        mMenuMargin = UtilDPI.dip2px(activity, 10f);

        mPopupXOffsetSize = UtilDPI.dip2px(activity, 13f);
        // Vertical popup offset is the icon height less 1dp, for example 50dp - 1dp = 49dp.
        // showPop uses it to pull the drop-down popup up level with the icon.
        mPopupYOffsetSize = mFloatingIconSize - UtilDPI.dip2px(activity, 1f);

        mFlMainIconContainer = new FrameLayout(activity);
        addView(mFlMainIconContainer);

        //小红点
        mRedPointView = new View(activity);
        mRedPointView.setBackgroundResource(UtilResources.getDrawableId("br_shape_red_dot"));
        mRedPointViewParams = new FrameLayout.LayoutParams(mRedPointViewSize, mRedPointViewSize);
        mRedPointViewParams.topMargin = UtilDPI.dip2px(activity, 5f);
        mRedPointView.setLayoutParams(mRedPointViewParams);
        // Left-side dot position: icon size minus two dot sizes, 50dp - 16dp = 34dp. This must run
        // before the dot is set to GONE, because resetRedPointViewMargin does nothing for a GONE
        // view.
        resetRedPointViewMargin(mFloatingIconSize - mRedPointViewSize * 2);
        mRedPointView.setVisibility(View.GONE);

        mIvFloatingIcon = new ImageView(activity);
        mIvFloatingIcon.setLayoutParams(new FrameLayout.LayoutParams(mFloatingIconSize, mFloatingIconSize));
        // Forced because isStickEdge already starts false, so an unforced call would return before
        // any image is set.
        switchIcon(true, false);

        mFlMainIconContainer.addView(mIvFloatingIcon);
        mFlMainIconContainer.addView(mRedPointView);

        setOnTouchListener(new FloatingOnTouchListener(mActivity, this));

        initPop();
    }

    /**
     * Builds the popup as a frame wrapping a 48dp-high horizontal row. showPop later pads the
     * frame to shift the row sideways.
     */
    private void initPop() {
        mFlPopupViewContainer = new FrameLayout(mActivity);
        mLlPopupView = new LinearLayout(mActivity);
        mLlPopupView.setOrientation(LinearLayout.HORIZONTAL);
        mLlPopupView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, UtilDPI.dip2px(mActivity, 48f)));
        mFlPopupViewContainer.addView(mLlPopupView);

        // Focusable popup with a background drawable, so a touch outside closes it and fires the
        // dismiss listener.
        mPopupWindow = new PopupWindow(mFlPopupViewContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setClippingEnabled(false);
        // Returning false lets every touch reach the popup content normally.
        mPopupWindow.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This is the only place the popup flag goes false. The red dot is then recomputed and the
        // three-second edge countdown restarts.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopup = false;
                refShowNewMsgTips(true);
                startStickEdgeAnim();
            }
        });
        // Taps on the frame outside the item layouts, which have their own listeners, close the
        // menu.
        mFlPopupViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        startStickEdgeAnim();
    }

    public int getIconSize() {
        return mFloatingIconSize;
    }

    /**
     * Rebuilds the row from the login data list. Each click listener captures its own item: a
     * click clears the item's new-message flag, refreshes that bubble and the red dot, opens the
     * item's link in SDKActivity, then closes the menu.
     */
    @SuppressWarnings("all")
    public void refItemsData() {
        mLlPopupView.removeAllViews();
        mFloatingItemList = LoginDataContainer.getInstance().getFloatingItemList();
        int index = 1;
        Iterator<FloatingItemInfo> iterator = mFloatingItemList.iterator();
        while (iterator.hasNext()) {
            final FloatingItemInfo info = iterator.next();
            // index counts from 1, so only the final element matches the size. With 3 items, the
            // third gets no right margin.
            View itemView = genFloatingItemView(info, index == mFloatingItemList.size(), new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (info.isHasNewMsg()) {
                        info.setHasNewMsg(false);
                        showOrHideNewMsgTips(info);
                        refShowNewMsgTips(true);
                    }

                    SDKActivity.loadUrl(mActivity, info.getLinkUrl());
                    mPopupWindow.dismiss();
                }
            });
            mLlPopupView.addView(itemView);
            index++;
        }
        refShowNewMsgTips(true);
    }

    /**
     * Inflates with the row as parent but without attaching it, so the item gets LinearLayout
     * margin params. The name tag set here is what showOrHideNewMsgTips matches on. The icon shows
     * the default drawable while loading and on error.
     */
    private View genFloatingItemView(final FloatingItemInfo info, boolean isLast, OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View itemView = inflater.inflate(UtilResources.getLayoutId("br_floating_item_view"), mLlPopupView, false);
        if (!isLast) {
            MarginLayoutParams params = (MarginLayoutParams) itemView.getLayoutParams();
            params.rightMargin = mMenuMargin;
        }
        itemView.setTag(info.getName());
        final ImageView ivIcon = itemView.findViewById(UtilResources.getId("br_floatingItemIcon"));
        final TextView tvName = itemView.findViewById(UtilResources.getId("br_floatingItemName"));
        final View bubbleView = itemView.findViewById(UtilResources.getId("br_floatingItemBubble"));
        bubbleView.setVisibility(info.isHasNewMsg() ? View.VISIBLE : View.GONE);
        tvName.setText(info.getName());
        ImageHelper.with(mActivity).load(info.getIcon())
                .placeholder(UtilResources.getDrawableId("br_floating_menu_def_icon")).error(UtilResources.getDrawableId("br_floating_menu_def_icon")).into(ivIcon);
        itemView.findViewById(UtilResources.getId("br_floatingItemLayout"))
                .setOnClickListener(listener);
        return itemView;
    }

    /**
     * Updates the bubble only on the first child whose tag equals the item name. Later items with
     * the same name are left unchanged.
     */
    private void showOrHideNewMsgTips(FloatingItemInfo info) {
        View bubbleView = null;
        for (int i = 0, len = mLlPopupView.getChildCount(); i < len; i++) {
            View childAt = mLlPopupView.getChildAt(i);
            Object tag = childAt.getTag();
            if (tag != null && info.getName().equals(tag.toString())) {
                bubbleView = childAt.findViewById(UtilResources.getId("br_floatingItemBubble"));
                bubbleView.setVisibility(info.isHasNewMsg() ? View.VISIBLE : View.GONE);
                break;
            }
        }
    }

    /**
     * Computes whether any item has a new message, loading the list first if refItemsData has not
     * run yet. With refreshPopupItems false and the menu open, it also syncs each item's bubble.
     * The red dot is visible only while the menu is closed and at least one item has a new
     * message.
     */
    private void refShowNewMsgTips(boolean refreshPopupItems) {
        if (mFloatingItemList == null) {
            mFloatingItemList = LoginDataContainer.getInstance().getFloatingItemList();
        }
        boolean hasNewMsg = false;
        for (FloatingItemInfo info : mFloatingItemList) {
            if (info.isHasNewMsg()) {
                hasNewMsg = true;
            }
            if (!refreshPopupItems && isShowPopup) {
                showOrHideNewMsgTips(info);
            }
        }
        if (isShowPopup) {
            mRedPointView.setVisibility(View.GONE);
        } else {
            mRedPointView.setVisibility(hasNewMsg ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Moves the view through its margins in the parent FrameLayout, and does nothing to layout
     * when it is not attached. A showFlag of -1 leaves the side unchanged. While the menu is open,
     * only the position changes.
     */
    public void updateViewPosition(int x, int y, int showFlag, boolean isFromTouch) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params != null && getParent() != null) {
            params.leftMargin = x;
            params.topMargin = y;
            ((FrameLayout) getParent()).updateViewLayout(this, params);
        }
        if (!isShowPopup) {
            if (showFlag != -1 && mCurShowFlag != showFlag) {
                mCurShowFlag = showFlag;
                if (mCurShowFlag == SHOW_LEFT) {
                    resetRedPointViewMargin(mFloatingIconSize - mRedPointViewSize * 2);
                } else {
                    // Right-side dot sits one dot width, 8dp, in from the icon's left edge.
                    resetRedPointViewMargin(mRedPointViewSize);
                }
            }
            if (isFromTouch) {
                //重新开始贴边计时
                mCurShowFlag = showFlag;
                startStickEdgeAnim();
            } else {
                //停止贴边动画并恢复完整图标
                stopStickEdgeAnim();
                switchIcon(false);
            }
        }
    }

    private void switchIcon(boolean isStickEdge) {
        switchIcon(false, isStickEdge);
    }

    @SuppressWarnings("all")
    private void switchIcon(boolean isForce, boolean isStickEdge) {
        // Unforced calls do nothing when the requested image state is already shown.
        if (!isForce && this.isStickEdge == isStickEdge) {
            return;
        }
        if (isStickEdge) {
            if (mCurShowFlag == SHOW_LEFT) {
                mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("br_floating_main_icon_close_left"));
                // Left edge image: dot at 20.5dp - 8dp - 2dp = 10.5dp. Right edge image: 50dp -
                // 20.5dp + 2dp = 31.5dp. Pixel values differ slightly because each size is rounded
                // separately.
                resetRedPointViewMargin(mFloatingCloseIconSize - mRedPointViewSize - mRedPointViewMarginOffsetSize);
            } else {
                mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("br_floating_main_icon_close_right"));
                resetRedPointViewMargin(mFloatingIconSize - mFloatingCloseIconSize + mRedPointViewMarginOffsetSize);
            }
        } else {
            mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("br_floating_main_icon"));
            if (mCurShowFlag == SHOW_LEFT) {
                resetRedPointViewMargin(mFloatingIconSize - mRedPointViewSize * 2);
            } else {
                resetRedPointViewMargin(mRedPointViewSize);
            }
        }
        this.isStickEdge = isStickEdge;
    }

    /**
     * While the dot is GONE, margin changes are skipped and its old margin stays in place.
     */
    private void resetRedPointViewMargin(int leftMargin) {
        if (mRedPointView.getVisibility() == View.GONE) {
            return;
        }
        mRedPointViewParams.leftMargin = leftMargin;
        mRedPointView.setLayoutParams(mRedPointViewParams);
    }

    /**
     * 开始计时.
     **/
    private void startStickEdgeAnim() {
        // Removing first makes repeated calls restart the 3000 ms countdown instead of stacking
        // messages.
        mHandler.removeMessages(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM);
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM, 3000);
    }

    private boolean isPlayStickEdgeAnimatorIng = false;

    /**
     * 开始卷边动画.
     */
    private void handlerStartStickEdgeAnim() {
        if (isShowPopup || isPlayStickEdgeAnimatorIng) {
            return;
        }

        isPlayStickEdgeAnimatorIng = true;
        // The set fades to 0.3 over 600 ms, then, after a 600 ms start offset, moves the icon
        // container one full own width toward its side. That totals 1200 ms, with fillAfter
        // holding the end state.
        AnimationSet animSet = new AnimationSet(true);
        final AlphaAnimation fadeAnim = new AlphaAnimation(1.0f, 0.3f);
        fadeAnim.setDuration(600);

        TranslateAnimation animation = null;
        if (mCurShowFlag == SHOW_LEFT) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        }
        animation.setDuration(600);
        animation.setStartOffset(600);

        animSet.addAnimation(fadeAnim);
        animSet.addAnimation(animation);
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @SuppressWarnings("all")
            @Override
            public void onAnimationEnd(Animation animation) {
                //动画结束，使用复位动画，使iv显示全部

                //在取消的时候不能复位动画，所以增加此状态，
                if (!isShowPopup && isPlayStickEdgeAnimatorIng) {
                    Animation resetAnim = null;
                    // Swaps to the edge image while the container is shifted out, then slides it
                    // back from one width out to 0 over 600 ms.
                    switchIcon(true);
                    if (mCurShowFlag == SHOW_LEFT) {
                        resetAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    } else {
                        resetAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    }
                    resetAnim.setDuration(600);
                    resetAnim.setFillAfter(true);

                    resetAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Clearing the flag lets the next timer message run the animation
                            // again.
                            isPlayStickEdgeAnimatorIng = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mFlMainIconContainer.startAnimation(resetAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFlMainIconContainer.startAnimation(animSet);
    }

    /**
     * Cancels the pending timer. If an animation is running, the flag is cleared before
     * clearAnimation so the end listener skips the slide-back.
     */
    private void stopStickEdgeAnim() {
        mHandler.removeMessages(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM);
        if (isPlayStickEdgeAnimatorIng) {
            isPlayStickEdgeAnimatorIng = false;
            mFlMainIconContainer.clearAnimation();
            mFlMainIconContainer.postInvalidate();
        }
    }

    /**
     * Marks the menu open before showing it. On the left side the popup's left edge lines up with
     * the icon container, with left padding of 49dp - 13dp = 36dp, and is raised 49dp. On the
     * right side the popup is moved left by the frame's current width minus 49dp, with the same
     * padding on the right.
     */
    @SuppressWarnings("all")
    private void showPop(int showFlag) {
        isShowPopup = true;
        if (showFlag == SHOW_LEFT) {
            mLlPopupView.setBackgroundResource(UtilResources.getDrawableId("br_floating_menu_bg_left"));
            mFlPopupViewContainer.setPadding(mPopupYOffsetSize - mPopupXOffsetSize, 0, 0, 0);
            mPopupWindow.setAnimationStyle(UtilResources.getStyleId("br_floating_menu_anim_style_left"));
            mPopupWindow.showAsDropDown(mFlMainIconContainer, 0, -mPopupYOffsetSize);
        } else {
            mLlPopupView.setBackgroundResource(UtilResources.getDrawableId("br_floating_menu_bg_right"));
            int width = mFlPopupViewContainer.getWidth();
            mFlPopupViewContainer.setPadding(0, 0, mPopupYOffsetSize - mPopupXOffsetSize, 0);
            mPopupWindow.setAnimationStyle(UtilResources.getStyleId("br_floating_menu_anim_style_right"));
            mPopupWindow.showAsDropDown(mFlMainIconContainer, -(width - mPopupYOffsetSize), -mPopupYOffsetSize);
        }
    }

    @SuppressWarnings("all")
    public void changeUserCenterShow(int showFlag) {

        mCurShowFlag = showFlag;

        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            stopStickEdgeAnim();
            switchIcon(false);
            showPop(showFlag);
            refShowNewMsgTips(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.getInstance().showTesterLog("Floating", "Detached");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Utils.getInstance().showTesterLog("Floating", "Attached");
    }
}
