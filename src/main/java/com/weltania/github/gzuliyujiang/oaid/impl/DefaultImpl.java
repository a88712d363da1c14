/*
 * IOAID fallback that reports no support and, given a listener, fails at once with an Unsupported
 * OAIDException.
 */
package com.weltania.github.gzuliyujiang.oaid.impl;

import com.weltania.github.gzuliyujiang.oaid.IGetter;
import com.weltania.github.gzuliyujiang.oaid.IOAID;
import com.weltania.github.gzuliyujiang.oaid.OAIDException;

/**
 * 默认不支持获取的实现类
 */
class DefaultImpl implements IOAID {
    @Override
    public boolean supported() {
        return false;
    }

    @Override
    public void doGet(IGetter listener) {
        // A null listener is ignored silently, so no error is reported anywhere.
        if (listener == null) {
            return;
        }
        listener.onOAIDGetError(new OAIDException("Unsupported"));
    }
}
