/*
 * Runnable base whose run is final; subclasses put their work in onWorker and may override
 * onError, which by default logs at error level.
 */
package com.daldara.game.sdk.deviceid.utils;

import android.util.Log;

/**
 * 可运行的任务：onWorker 抛出的异常交给 onError
 */
public abstract class Worker implements Runnable {

    @Override
    public final void run() {
        try {
            onWorker();
        } catch (Throwable e) {
            onError(e);
        }
    }

    protected abstract void onWorker() throws Throwable;

    protected void onError(Throwable e) {
        Log.e("Worker", "onError", e);
    }
}
