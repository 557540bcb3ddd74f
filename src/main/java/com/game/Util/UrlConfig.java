package com.game.Util;

/**
 * Server addresses. SdkUtil replaces the host of each with the configured domain name
 * (order_url, standby_domain_name, domainNameOfEE), so only the paths here are kept.
 */
public final class UrlConfig {
    public static String orderUrl = "http://localhost/api/order";
    public static String standbyUrl = "http://localhost/api/standby";
    public static String enterpriseUrl = "http://localhost/api/enterprise";
}
