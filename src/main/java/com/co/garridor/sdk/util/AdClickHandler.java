package com.co.garridor.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.co.garridor.sdk.model.AdBasicDTO;

/**
 * Opens an ad's landing page outside the host app.
 */
public class AdClickHandler {

    /** The landing is the ad's url, or its market link when it has no url. */
    public static void handleClick(Context context, AdBasicDTO ad) {
        // An empty url falls back to the market link. When both are empty, nothing opens.
        openUrl(context, TextUtils.isEmpty(ad.getUrl()) ? ad.getMarketDirectURL() : ad.getUrl());
    }

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the context may not be an Activity, and Android requires a new task
            // to start an activity from any other context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the link, the error is logged and the click does nothing more.
            InternalLogger.logError(e);
        }
    }
}
