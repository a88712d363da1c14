/*
 * Single result callback with a status code, a message and a flag for whether loading should show.
 */
package com.daldara.game.sdk.platform;

public interface PlatformCallBackListener {
    void callBack(int code, String msg, boolean isLoading);
}
