/*
 * Builds a wait dialog entirely in code, with no XML layout for the outer structure. A full-size
 * parent holds a centred wrapper, and the wrapper holds a 310 by 70 background panel. The panel
 * has a progress view on its left and a single-line white label on its right. The label is kept in
 * a field so that setText can change the message at any time after construction. The one-argument
 * constructor delegates to the two-argument one.
 */
package com.daldara.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;

/**
 * 请等待
 *
 */
public final class WaitingDialog extends Dialog {
	
	private RelativeLayout relativeLayout;
	private TextView textView;
	
    public WaitingDialog(Context context) {
        this(context, false);
    }

    public WaitingDialog(Context context, boolean type) {
        super(context, UtilResources.getStyleId("br_dialog_waiting"));
        setCanceledOnTouchOutside(false);
        // Neither the back key nor a touch outside dismisses this dialog, so whatever code shows
        // it must also call dismiss.
        setCancelable(false);
        
        RelativeLayout relativeLayoutParent = new RelativeLayout(context);
        setContentView(relativeLayoutParent);
        
        RelativeLayout relativeLayoutCenter = new RelativeLayout(context);
        relativeLayoutCenter.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        relativeLayoutCenter.setGravity(Gravity.CENTER);
        relativeLayoutParent.addView(relativeLayoutCenter);
        
        // Panel sizes are given as 310 and 70 and converted by UtilDPI.getInt for this context,
        // and the same holds for the 30 progress size and the 20 margin.
        int relativeLayoutWidth = UtilDPI.getInt(context, 310);
        int relativeLayoutHeight = UtilDPI.getInt(context, 70);
        
        relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(relativeLayoutWidth, relativeLayoutHeight));
        relativeLayout.setBackgroundResource(UtilResources.getDrawableId("br_bg_dialog"));
        relativeLayoutCenter.addView(relativeLayout);
        
        int progressBarWidthHeight = UtilDPI.getInt(context, 30);
        View view = View.inflate(context, UtilResources.getLayoutId("br_layout_progress"), null);
        // id referenced by the text view's RIGHT_OF rule below
        view.setId(1001201);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(progressBarWidthHeight, progressBarWidthHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = UtilDPI.getInt(context, 20);
        view.setLayoutParams(params);
        relativeLayout.addView(view);
        
        textView = new TextView(context);
        textView.setTextSize(UtilDPI.getTextSize(context, 20));
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // With both RIGHT_OF and ALIGN_PARENT_RIGHT set, the label spans from the progress view's
        // right edge to the panel's right edge. Long text is then cut with an ellipsis at its end.
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1001201);
        textView.setLayoutParams(textLayoutParams);
        relativeLayout.addView(textView);
    }

    public final void setText(String text) {
    	// Null or empty text is ignored, so the previous label stays, which is blank until the
    	// first call.
    	if(TextUtils.isEmpty(text)) {
    		return;
    	}
    	// Four spaces pad each side, so "Loading" becomes "    Loading    " before any
    	// ellipsizing.
    	textView.setText("    " + text + "    ");
    }
}
