/*
 * Plain Dialog subclass that SDK screens build on, taking a context and a style id.
 */
package com.daldara.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * SDK 各界面所在的对话框
 */
public class SdkDialog extends Dialog {

    public SdkDialog(Context context, int style) {
        super(context, style);
    }
}
