/*
 * Checks TwitterRestClient.post against a local JDK HttpServer. The form goes out URL-encoded, and
 * a 200 reply reaches onSuccess on the main looper with its headers and body. A 503 reply reaches
 * onFailure with an error, and each request ends with onFinish. The server echoes the request body
 * and returns the path in an X-Path header, so the handler's record shows exactly what was sent.
 */
package com.daldara.game.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TwitterRestClientTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Only /ok answers 200; any other path gets 503, which drives the failure path.
            int status = exchange.getRequestURI().getPath().equals("/ok") ? 200 : 503;
            exchange.getResponseHeaders().set("X-Path", exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Routes plain HTTP through the local server as a proxy, so the hosts in the test URLs
        // need not resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsTheFormAndHandsOnSuccessOrFailureThenFinish() throws Exception {
        List<String> events = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("name", "a b");
        // A null value is sent as an empty field, empty=, rather than dropped.
        params.put("empty", null);
        TwitterRestClient.post("http://sdk-user.example/ok", params, recorder(events));
        TwitterRestClient.post("http://sdk-user.example/down", params, recorder(events));
        long end = System.currentTimeMillis() + 10000;
        // Each post yields two events, a result then finish, so four means both requests are done.
        // The main looper is idled because the callbacks are delivered there.
        while (events.size() < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(4, events.size());
        // HashMap order is not fixed, so either field order is accepted. Every pair ends with an
        // ampersand, including the last, and the space is encoded as a plus.
        assertTrue(events.toString(), events.contains("success 200 /ok empty=&name=a+b&") || events.contains("success 200 /ok name=a+b&empty=&"));
        assertTrue(events.toString(), events.contains("failure 503 error"));
        assertEquals(2, events.stream().filter("finish"::equals).count());
    }

    private static SdkAsyncHttpResponseHandler recorder(List<String> events) {
        return new SdkAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                // Success must be delivered on the main thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                events.add("success " + statusCode + " " + headers.get("X-Path") + " " + new String(body, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
                assertNotNull(error);
                events.add("failure " + statusCode + " error");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
    }
}
