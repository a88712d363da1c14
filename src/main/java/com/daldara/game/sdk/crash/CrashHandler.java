/*
 * Writes each uncaught exception to a timestamped text file under the app's files directory, then
 * passes it to the handler that was installed before. init must run first: it sets the crash
 * directory and installs this as the default handler, keeping the previous one.
 */
package com.daldara.game.sdk.crash;

import android.app.Application;

import com.daldara.game.common.util.BaiYunSDKUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常：写入 files/SDK 目录/crash 下的文件后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mCrashDir;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Application application) {
        mCrashDir = new File(application.getFilesDir(), BaiYunSDKUtil.FileDirName + File.separator + "crash");
        // The identity check stops a second init from storing this handler as its own predecessor,
        // which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // The directory is created at crash time; if that fails, the FileWriter error is
            // caught below.
            mCrashDir.mkdirs();
            // Each file is named crash_ followed by the current epoch milliseconds and .txt, and
            // starts with the thread name and then the stack trace.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(mCrashDir, "crash_" + System.currentTimeMillis() + ".txt")));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
