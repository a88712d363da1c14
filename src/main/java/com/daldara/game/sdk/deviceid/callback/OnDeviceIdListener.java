/*
 * Receives the IdInfo each time its identifiers are updated.
 */
package com.daldara.game.sdk.deviceid.callback;

import com.daldara.game.sdk.deviceid.bean.IdInfo;

public interface OnDeviceIdListener {
    void onIdUpdated(IdInfo idInfo);
}
