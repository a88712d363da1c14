/*
 * A chained image loader. with makes a new builder, and load, placeholder and error record the URL
 * and resource ids. into shows the placeholder at once, then lets Volley's ImageLoader replace it
 * with the bitmap or the error image. download only fetches the image, through the shared queue
 * from VolleySingleton.
 */
package com.daldara.game.common.volley.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.daldara.game.common.VolleySingleton;

/**
 * 经 Volley 加载网络图片：占位图立即显示，加载成功后替换，失败时显示错误图
 */
public class ImageHelper {

    private String mUrl;
    /**
     * 0 means no resource; into skips it, and Volley's image listener does not set a 0 id.
     */
    private int mPlaceholderId;
    private int mErrorId;

    private ImageHelper() {
    }

    public static ImageHelper with(Context context) {
        return new ImageHelper();
    }

    public ImageHelper load(String url) {
        mUrl = url;
        return this;
    }

    public ImageHelper placeholder(int resId) {
        mPlaceholderId = resId;
        return this;
    }

    public ImageHelper error(int resId) {
        mErrorId = resId;
        return this;
    }

    public void into(ImageView imageView) {
        if (mPlaceholderId != 0) {
            imageView.setImageResource(mPlaceholderId);
        }
        // Without a URL, only the placeholder (if any) stays on the view.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        VolleySingleton.getImageLoader().get(mUrl, ImageLoader.getImageListener(imageView, mPlaceholderId, mErrorId));
    }

    /**
     * 只下载到 Volley 的缓存中，不显示
     */
    public void download() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // Max width and height of 0 mean no downscaling, and RGB_565 uses 2 bytes per pixel; the
        // listeners do nothing with the result.
        VolleySingleton.getRequestQueue().add(new ImageRequest(mUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }
}
