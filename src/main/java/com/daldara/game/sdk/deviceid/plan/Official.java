/*
 * Initialises MdidSdkCore in the constructor and waits for its OnSupport callback. When the device
 * is supported and a supplier is given, OAID, AAID and VAID are copied into the shared IdInfo
 * before success is signalled. Otherwise failure is signalled and IdInfo is left as it was.
 */
package com.daldara.game.sdk.deviceid.plan;

import android.app.Application;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.daldara.game.sdk.deviceid.IDHelper;
import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.deviceid.callback.IDResultListener;
import com.weltania.oaid.MdidSdkCore;

/**
 * 经 MdidSdkCore 取 OAID、AAID、VAID
 */
public class Official {

    public Official(Application application, final IDResultListener listener) {
        MdidSdkCore.InitSdk25(application, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // A null supplier is treated the same as no support.
                if (isSupport && idSupplier != null) {
                    IdInfo idInfo = IDHelper.getIdInfo();
                    idInfo.setOAID(idSupplier.getOAID());
                    idInfo.setAAID(idSupplier.getAAID());
                    idInfo.setVAID(idSupplier.getVAID());
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        });
    }
}
