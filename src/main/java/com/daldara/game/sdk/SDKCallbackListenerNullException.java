/*
 * Checked exception that SdkManager throws when init, login or pay gets a null listener.
 */
package com.daldara.game.sdk;

public class SDKCallbackListenerNullException extends Exception {
    public SDKCallbackListenerNullException(String message) {
        super(message);
    }
}
