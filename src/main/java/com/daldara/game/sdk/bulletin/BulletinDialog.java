/*
 * Shows a bulletin page in a centered WebView dialog, unless the user chose earlier today to hide
 * it. The constructor compares a date stored in SharedPreferences with today's date. If they
 * match, it calls the close listener at once, sets a flag and returns before any view is built, so
 * show() then does nothing. Otherwise it sizes the window and its top and footer bars from the
 * screen width and the SDK orientation, then loads the URL. Links tapped in the bulletin open in a
 * full-screen detail dialog with its own WebView, and dismissing the main dialog notifies the
 * listener.
 */
package com.daldara.game.sdk.bulletin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公告
 */
public class BulletinDialog extends Dialog {
    /**
     * Kept so the detail dialog's views can be inflated later, from inside the WebViewClient
     * callback.
     */
    private Context mContext;
    /**
     * Left null on the skipped path, because there the listener was already called directly in the
     * constructor.
     */
    private OnCloseListener mOnCloseListener;
    private WebView mWvContent;
    /**
     * Points to the most recent detail dialog and is replaced each time a bulletin link is tapped;
     * a detail close button dismisses whatever dialog this field holds at click time.
     */
    private Dialog mNoticeDetailsDialog;

    /**
     * In the non-zero orientation branch this gains a mode=1 query parameter before loading.
     */
    private String mBulletinUrl;
    //屏幕的高宽
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * True when today's date string matches the stored one; it turns show() into a no-op.
     */
    private boolean isNotShow;

    /**
     * Key under which the yyyy-MM-dd string of the day the user ticked the checkbox is stored.
     */
    private static final String SP_KEY_NOT_SHOW_TIME = "not_show_time";
    private SharedPreferences mSharedPreferences;
    private SimpleDateFormat mSdf;

    private RelativeLayout mRlTopContainer;
    private FrameLayout mFlFooterContainer;

    public BulletinDialog(Context context, String bulletinUrl) {
        this(context, bulletinUrl, null);
    }

    public BulletinDialog(Context context, String bulletinUrl, OnCloseListener listener) {
        super(context, UtilResources.getStyleId("br_dialog_login"));
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("br_bulletin_date", Context.MODE_PRIVATE);
        mSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // A value stored on any earlier day differs from today's string, so the bulletin reappears
        // the next day without the key being cleared.
        String todayDateStr = mSdf.format(new Date());
        String oldDateStr = mSharedPreferences.getString(SP_KEY_NOT_SHOW_TIME, null);
        if (todayDateStr.equals(oldDateStr)) {
            // The listener is told the bulletin closed even though it never opens, so a caller
            // waiting on it can continue.
            if (listener != null) {
                listener.onClose();
            }
            isNotShow = true;
            // Returning here leaves the views, window sizing and WebView unset; only show() guards
            // against this state.
            return;
        }
        mOnCloseListener = listener;
        mBulletinUrl = bulletinUrl;

        View layout = View.inflate(mContext, UtilResources.getLayoutId("br_dialog_bulletin"), null);
        setContentView(layout);
        // initView must run before the sizing below, because the sizing reads the layout params of
        // the top and footer containers that initView assigns.
        initView(layout);
        DisplayMetrics dMetrics = new DisplayMetrics();
        // These screen sizes are also reused later to make the detail dialog full-screen.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        mScreenWidth = dMetrics.widthPixels;
        mScreenHeight = dMetrics.heightPixels;
        Window dialogWindow = getWindow();
        // A transparent window background, so only the inflated layout's own background is
        // visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Orientation 0: width is 64% of the screen and height is 64% of that width. For example,
        // 1920 px wide gives 1228 by 785, a top bar of (int)(785*0.14)=109 and a footer of
        // (int)(785*0.11)=86.
        if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == 0) {
            lp.width = (int) (mScreenWidth * 0.64F);
            lp.height = (int) (lp.width * 0.64F);
            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
            params1.height = (int) (lp.height * 0.14F);
            mRlTopContainer.setLayoutParams(params1);
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
            params2.height = (int) (lp.height * 0.11F);
            mFlFooterContainer.setLayoutParams(params2);
        } else {
            // Other orientations get a window taller than it is wide. For example, 1080 px wide
            // gives (int)(1080*0.715)=772 by (int)(772*1.4)=1080, a top bar of 103 and a footer of
            // 82.
            lp.width = (int) (mScreenWidth * 0.715F);
            lp.height = (int) (lp.width * 1.4F);
            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
            params1.height = (int) (lp.height * 0.096F);
            mRlTopContainer.setLayoutParams(params1);
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
            params2.height = (int) (lp.height * 0.076F);
            mFlFooterContainer.setLayoutParams(params2);
            //竖屏公告带上参数
            if (mBulletinUrl.contains("?")) {
                mBulletinUrl += "&mode=1";
            } else {
                mBulletinUrl += "?mode=1";
            }
        }
        dialogWindow.setAttributes(lp);
        // Outside taps do not close the bulletin, so the close button is the in-layout way out.
        setCanceledOnTouchOutside(false);
        //关闭时通知监听者
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including the one triggered by the close button.
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });
        if (SdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG()) {
            Log.i(SdkManager.DaldaRaSdkTag, "mBulletinUrl > " + mBulletinUrl);
        }
        // Loading starts in the constructor, before show() is called.
        mWvContent.loadUrl(mBulletinUrl);
    }

    @Override
    public void show() {
        // The listener has already been called in the constructor on this path.
        if (isNotShow) {
            return;
        }
        super.show();
    }

    /**
     * Called when the bulletin is finished, whether it was dismissed or skipped for the day.
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * View ids are resolved by resource name at runtime through UtilResources.
     */
    private void initView(View layout) {
        mWvContent = layout.findViewById(UtilResources.getId("br_dialogBulletinContent"));
        mRlTopContainer = layout.findViewById(UtilResources.getId("br_dialogBulletinLayout"));
        mFlFooterContainer = layout.findViewById(UtilResources.getId("br_dialogBulletinFooter"));

        //WebView加载JS的支持
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //公告内链接在详情弹窗中打开
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Every navigation from the bulletin page is intercepted and returns true, so the
                // bulletin WebView itself stays on its page.
                if (SdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG()) {
                    Log.i(SdkManager.DaldaRaSdkTag, "shouldOverrideUrlLoading > url > " + url);
                }
                // A fresh view tree and dialog are built for each tapped link; nothing is reused
                // from earlier taps.
                View dialogView = View.inflate(mContext, UtilResources.getLayoutId("br_dialog_bulletin_details"), null);
                final TextView bulletinDetailTitle = dialogView.findViewById(UtilResources.getId("br_bulletinDetailTitle"));

                View closeBulletinDetails = dialogView.findViewById(UtilResources.getId("br_bulletinDetailClose"));
                closeBulletinDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNoticeDetailsDialog.dismiss();
                    }
                });

                WebView bulletinDetailContent = dialogView.findViewById(UtilResources.getId("br_bulletinDetailContent"));
                // Inside the detail view, further links load in the same WebView instead of
                // opening more dialogs.
                bulletinDetailContent.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                bulletinDetailContent.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // The detail title bar shows the loaded page's title once the WebView
                        // reports it.
                        bulletinDetailTitle.setText(title);
                    }
                });
                bulletinDetailContent.loadUrl(url);

                mNoticeDetailsDialog = new Dialog(mContext, UtilResources.getStyleId("br_dialog_login"));
                mNoticeDetailsDialog.setContentView(dialogView);
                WindowManager.LayoutParams lp = mNoticeDetailsDialog.getWindow().getAttributes();
                // The detail dialog covers the full screen size measured in the constructor.
                lp.width = mScreenWidth;
                lp.height = mScreenHeight;
                mNoticeDetailsDialog.getWindow().setAttributes(lp);
                mNoticeDetailsDialog.show();

                return true;
            }
        });

        CheckBox checkBoxReshow = layout.findViewById(UtilResources.getId("br_dialogBulletinReshow"));
        checkBoxReshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking stores today's date, so any BulletinDialog constructed later the same
                // day is skipped. Unticking removes the key, so the bulletin shows again. commit()
                // writes synchronously.
                if (isChecked) {
                    mSharedPreferences.edit().putString(SP_KEY_NOT_SHOW_TIME, mSdf.format(new Date())).commit();
                } else {
                    mSharedPreferences.edit().remove(SP_KEY_NOT_SHOW_TIME).commit();
                }
            }
        });

        View closeNotice = layout.findViewById(UtilResources.getId("br_dialogBulletinClose"));
        closeNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() fires the OnDismissListener, which in turn notifies mOnCloseListener.
                dismiss();
            }
        });
    }
}
