package com.co.garridor.sdk.common;

/**
 * Result of a load: "OK" with the data, or "NG" (the data may be null).
 */
public interface CallbackInterface<T> {
    /**
     * BannerAdManager treats anything but "OK" as a failure and drops the data.
     */
    void onResult(String result, T data);
}
