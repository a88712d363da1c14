/*
 * Unchecked exception handed to IGetter.onOAIDGetError, built from either a message or a cause.
 */
package com.weltania.github.gzuliyujiang.oaid;

/**
 * 获取OAID出错的异常
 */
public final class OAIDException extends RuntimeException {
    public OAIDException(String message) {
        super(message);
    }

    public OAIDException(Throwable cause) {
        super(cause);
    }

}
