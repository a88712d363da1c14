package com.weltania.github.gzuliyujiang.oaid;

/**
 * 此类为自动构建的，请勿编辑
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.weltania.github.gzuliyujiang.oaid";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_TIME = "2022-02-10 03:21";
    public static final String GIT_LATEST_COMMIT_HASH = "8ee4226";
    public static final String GIT_BRANCH = "unknown";
}
