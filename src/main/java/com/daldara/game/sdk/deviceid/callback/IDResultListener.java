/*
 * No-payload callback; plans store IDs in IDHelper's IdInfo before they signal onSuccess.
 */
package com.daldara.game.sdk.deviceid.callback;

public interface IDResultListener {
    void onSuccess();

    void onFailure();
}
