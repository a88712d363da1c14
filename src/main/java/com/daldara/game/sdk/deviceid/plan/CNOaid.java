/*
 * Asks DeviceID for the OAID asynchronously from the constructor. On completion it stores the
 * value into the shared IdInfo and then signals success. On error it signals failure and leaves
 * IdInfo untouched.
 */
package com.daldara.game.sdk.deviceid.plan;

import android.app.Application;

import com.daldara.game.sdk.deviceid.IDHelper;
import com.daldara.game.sdk.deviceid.callback.IDResultListener;
import com.weltania.github.gzuliyujiang.oaid.DeviceID;
import com.weltania.github.gzuliyujiang.oaid.IGetter;

/**
 * 经 DeviceID 取 OAID
 */
public class CNOaid {

    public CNOaid(Application application, final IDResultListener listener) {
        DeviceID.getOAID(application, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                // Stored before onSuccess so the listener already sees the new value.
                IDHelper.getIdInfo().setOAID(oaid);
                listener.onSuccess();
            }

            @Override
            public void onOAIDGetError(Exception error) {
                listener.onFailure();
            }
        });
    }
}
