package com.ellelia.elena.anisearch;

import android.webkit.WebChromeClient;

/**
 * Chrome client type held by WebInterstitialActivity; it adds nothing to WebChromeClient.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
}
