/*
 * Builds a dialog that shows a given title and close button above a web view that loads the given
 * URL.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.widget.SdkDialog;

/**
 * 协议页：标题、网页、关闭
 */
public class UserClauseDialog extends SdkDialog {

    public UserClauseDialog(Activity activity, String title, String url) {
        super(activity, UtilResources.getStyleId("br_dialog_login"));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(activity);
        TextView tvTitle = new TextView(activity);
        tvTitle.setText(title);
        // Width 0 with weight 1 lets the title take the leftover space, so the close button keeps
        // its own width at the right.
        titleBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button btnClose = new Button(activity);
        btnClose.setText("关闭");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleBar.addView(btnClose);
        layout.addView(titleBar);
        WebView webView = new WebView(activity);
        // With a plain WebViewClient set, links open inside this view rather than in an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // The page area is a fixed height of 300, scaled for the activity by UtilDPI.getInt.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilDPI.getInt(activity, 300)));
        setContentView(layout);
        // The URL is loaded last, after the view is placed in the dialog.
        webView.loadUrl(url);
    }
}
