// Replacement for the CacheWebView library (not served): a small working web cache with only the members the project calls.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * Keeps GET responses whose extension the config lists in the cache folder, within the size, and serves them again.
 */
public class WebViewCacheInterceptor {

    private final Builder mBuilder;
    private boolean mForce;

    WebViewCacheInterceptor(Builder builder) {
        mBuilder = builder;
        mForce = builder.mCacheType == CacheType.FORCE;
    }

    void enableForce(boolean force) {
        mForce = force;
    }

    /**
     * @return null when the request is not one to cache, so the web view loads it itself
     */
    WebResourceResponse interceptRequest(String method, String url, Map<String, String> headers) {
        if (!"GET".equalsIgnoreCase(method) || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0 || !mBuilder.mExtensionConfig.canCache(path.substring(dot + 1))) {
            return null;
        }
        File file = new File(mBuilder.mCachePath, key(url));
        if (mForce && file.isFile()) {
            return response(url, read(file));
        }
        // Outside force mode every request goes to the network, and the file is read only when the
        // fetch fails. HTTP cache headers are never read, unlike the library, whose OkHttp cache
        // follows them.
        try {
            byte[] data = fetch(url, headers);
            write(file, data);
            return response(url, data);
        } catch (IOException e) {
            return file.isFile() ? response(url, read(file)) : null;
        }
    }

    private byte[] fetch(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout((int) (mBuilder.mConnectTimeoutSecond * 1000));
        connection.setReadTimeout((int) (mBuilder.mReadTimeoutSecond * 1000));
        if (headers != null) {
            for (Map.Entry<String, String> en : headers.entrySet()) {
                connection.setRequestProperty(en.getKey(), en.getValue());
            }
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private void write(File file, byte[] data) {
        if (data.length > mBuilder.mCacheSize) {
            return;
        }
        File dir = mBuilder.mCachePath;
        dir.mkdirs();
        File[] files = dir.listFiles();
        long total = data.length;
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File f : files) {
                total += f.length();
                if (total > mBuilder.mCacheSize) {
                    f.delete();
                }
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            file.delete();
        }
    }

    private static byte[] read(File file) {
        try {
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static WebResourceResponse response(String url, byte[] data) {
        String mime = URLConnection.guessContentTypeFromName(Uri.parse(url).getPath());
        return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", new ByteArrayInputStream(data));
    }

    private static String key(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    public static class Builder {
        private File mCachePath;
        private long mCacheSize = 100L * 1024 * 1024;
        private long mConnectTimeoutSecond = 20;
        private long mReadTimeoutSecond = 20;
        private CacheType mCacheType = CacheType.NORMAL;
        private CacheExtensionConfig mExtensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            mCachePath = new File(context.getCacheDir(), "cache_path");
        }

        public Builder setCachePath(File file) {
            mCachePath = file;
            return this;
        }

        public Builder setCacheSize(long size) {
            mCacheSize = size;
            return this;
        }

        public Builder setConnectTimeoutSecond(long seconds) {
            mConnectTimeoutSecond = seconds;
            return this;
        }

        public Builder setReadTimeoutSecond(long seconds) {
            mReadTimeoutSecond = seconds;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            mCacheType = cacheType;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            mExtensionConfig = config;
            return this;
        }
    }
}
