package com.co.garridor.sdk.common;

/**
 * The advertising id once SdkInitializer has fetched it.
 */
public class AdInfoHolder {
    /**
     * Starts as an empty string, not null, until the id is fetched.
     */
    public static String adId = "";
}
