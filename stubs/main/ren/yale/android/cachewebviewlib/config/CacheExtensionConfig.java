// Replacement for the CacheWebView library (not served): a small working web cache with only the members the project calls.
package ren.yale.android.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file extensions whose GET responses are kept.
 */
public class CacheExtensionConfig {
    /**
     * Starts empty, so nothing is kept until addExtension, unlike the library's built-in list of
     * extensions.
     */
    private final Set<String> mExtensions = new HashSet<String>();

    public CacheExtensionConfig addExtension(String extension) {
        mExtensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean canCache(String extension) {
        return extension != null && mExtensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
