/*
 * Base hosts that SdkUrl prefixes to request paths, with separate user and pay constants and test
 * variants of each.
 */
package com.daldara.game.sdk.util;

/**
 * http请求的域名
 */
public class SdkUrlMain {
    public static final String NEW_USER_DOMAIN_TEST = "http://sdk-user.example";
    public static final String NEW_USER_DOMAIN = "http://sdk-user.example";
    //API域名
    public static final String NEW_PAY_DOMAIN_TEST = "http://sdk-pay.example";
    public static final String NEW_PAY_DOMAIN = "http://sdk-pay.example";
}
