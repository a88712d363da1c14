/*
 * Picks the OAID implementation for a device; the context is not read, and each call returns a new
 * DefaultImpl.
 */
package com.weltania.github.gzuliyujiang.oaid.impl;

import android.content.Context;

import com.weltania.github.gzuliyujiang.oaid.IOAID;

/**
 * 给出本设备可用的 OAID 实现
 */
public final class OAIDFactory {

    private OAIDFactory() {
    }

    public static IOAID create(Context context) {
        return new DefaultImpl();
    }
}
