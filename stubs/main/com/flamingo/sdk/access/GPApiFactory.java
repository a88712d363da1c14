// Stand-in for the GuoPan channel SDK (sign-in and billing, not served): only the members the project calls.
package com.flamingo.sdk.access;

public class GPApiFactory {
    private static final GPApi sApi = new GPApi();

    public static GPApi getGPApi() {
        return sApi;
    }
}
