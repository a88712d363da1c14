// Replacement for the CacheWebView library (not served): a small working web cache with only the members the project calls.
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    /** Ask the server each time; the cached copy serves when the server cannot be reached. */
    NORMAL,
    /** Serve a cached copy without asking the server again. */
    FORCE
}
