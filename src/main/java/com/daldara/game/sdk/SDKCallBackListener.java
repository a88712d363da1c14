/*
 * A one-method callback that carries a result to the game as an int code and a message.
 */
package com.daldara.game.sdk;

public interface SDKCallBackListener {
    void callBack(int code, String msg);
}
