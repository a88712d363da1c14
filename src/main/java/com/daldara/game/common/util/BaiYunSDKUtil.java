/*
 * Holds one shared constant: the folder name the SDK uses under app storage.
 */
package com.daldara.game.common.util;

public final class BaiYunSDKUtil {
    /**
     * SDK 的文件夹名（数据库、崩溃日志）
     */
    public static final String FileDirName = "daldara_sdk";

    private BaiYunSDKUtil() {
    }
}
