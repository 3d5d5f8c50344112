package com.co.garridor.sdk.banner.view.web;

/**
 * Told when an external web ad can no longer be shown.
 */
public interface WebAdCloseListener {
    /**
     * Called by ActivityWebView on each load error it hears of.
     */
    void onClose();
}
