/*
 * Sends a form-encoded POST through the shared Volley queue and reports the result to an
 * SdkAsyncHttpResponseHandler. post copies the params into a body map and builds an anonymous
 * Request whose getParams returns that map. Replies go to onSuccess and errors go to onFailure,
 * and onFinish follows either one. VolleySingleton.initialize must have run first, because the
 * queue is fetched from it when the request is added.
 */
package com.daldara.game.common;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单 POST 请求，经 VolleySingleton 的队列发出；回调在主线程
 */
public final class TwitterRestClient {

    /**
     * Timeout for each attempt; with zero retries below, a request fails after one attempt of 20
     * seconds.
     */
    private static final int TIMEOUT_MS = 20 * 1000;

    private TwitterRestClient() {
    }

    public static void post(String url, Map<String, String> params, final SdkAsyncHttpResponseHandler handler) {
        final Map<String, String> body = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> en : params.entrySet()) {
                // Null values become "" so every key is sent with a string; a null params map
                // sends an empty body.
                body.put(en.getKey(), en.getValue() == null ? "" : en.getValue());
            }
        }
        Request<NetworkResponse> request = new Request<NetworkResponse>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley leaves networkResponse null when no HTTP reply arrived, for example on a
                // timeout or with no connection, so status 0 and empty headers are reported then.
                NetworkResponse response = error.networkResponse;
                try {
                    if (response == null) {
                        handler.onFailure(0, Collections.<String, String>emptyMap(), null, error);
                    } else {
                        handler.onFailure(response.statusCode, response.headers, response.data, error);
                    }
                } finally {
                    // In finally so onFinish still runs if onFailure throws.
                    handler.onFinish();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return body;
            }

            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
                // The response is delivered unparsed, and the null cache entry together with
                // setShouldCache(false) keeps nothing cached.
                return Response.success(response, null);
            }

            @Override
            protected void deliverResponse(NetworkResponse response) {
                try {
                    handler.onSuccess(response.statusCode, response.headers, response.data);
                } finally {
                    // Same pairing as the error path: onFinish runs even if onSuccess throws.
                    handler.onFinish();
                }
            }
        };
        request.setShouldCache(false);
        // Zero retries with backoff multiplier 1, so each post makes exactly one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        VolleySingleton.getRequestQueue().add(request);
    }
}
