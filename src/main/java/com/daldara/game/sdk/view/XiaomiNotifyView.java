/*
 * A notice view whose close button dismisses its own dialog and then calls InitView.close, so the
 * init dialog is dismissed and success is reported two seconds later.
 */
package com.daldara.game.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.widget.SdkDialog;

public class XiaomiNotifyView {

    private Context context;
    private SdkDialog dialog;
    private ImageView imgClose;
    private View convertMainView;
    private InitView initView;

    public XiaomiNotifyView(Context context, SdkDialog dialog, InitView initView) {
        this.context = context;
        this.dialog = dialog;
        this.initView = initView;
        init();
    }

    private void init() {
        convertMainView = View.inflate(context, UtilResources.getLayoutId("br_xiaomi_notify"), null);
        imgClose = (ImageView) convertMainView.findViewById(UtilResources.getId("br_xiaomiNotifyClose"));
        // The notice dialog is dismissed at once; InitView's completion callbacks follow only
        // after close's two-second delay.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                initView.close();
            }
        });
    }
    
    public View getMainView() {
        return convertMainView;
    }
}
