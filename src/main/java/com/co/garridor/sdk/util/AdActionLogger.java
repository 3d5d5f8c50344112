package com.co.garridor.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.co.garridor.sdk.common.AdInfoHolder;
import com.co.garridor.sdk.common.CommonConfig;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.network.AdRequest;

/**
 * Sends the ad reports (request, show, click) to the report server as GET requests. The extra
 * argument is appended to the query as is, e.g. "imageIds=3,4&time=5000"; "" adds nothing.
 */
public class AdActionLogger {

    /** No-ad report: the view type says where no ad was found, the reason why. */
    public static void logAction(Context context, AdBasicDTO ad) {
        // An ad whose reason was never set reports reason=0.
        send(context, CommonConfig.getReportRequestUrl(context), ad, "reason=" + ad.getReason());
    }

    /** Action 1 is a click; any other action is reported as a show. */
    public static void logAction(Context context, AdBasicDTO ad, int action, int reason) {
        String url = action == 1 ? CommonConfig.getReportClickUrl(context) : CommonConfig.getReportShowUrl(context);
        send(context, url, ad, "action=" + action + "&reason=" + reason);
    }

    public static void logImpression(Context context, AdBasicDTO ad, String extra) {
        send(context, CommonConfig.getReportShowUrl(context), ad, extra);
    }

    public static void logClick(Context context, AdBasicDTO ad, String extra) {
        send(context, CommonConfig.getReportClickUrl(context), ad, extra);
    }

    /** A click the ad made itself by opening its landing at once. */
    public static void logAutoLanding(Context context, AdBasicDTO ad, String extra) {
        // For example, an extra of "time=5000" gives "autoLanding=1&time=5000".
        send(context, CommonConfig.getReportClickUrl(context), ad, TextUtils.isEmpty(extra) ? "autoLanding=1" : "autoLanding=1&" + extra);
    }

    /** Seconds a video ad played; reason 1 means the user left through "more". */
    public static void logVideoTime(Context context, AdBasicDTO ad, int reason, int seconds) {
        send(context, CommonConfig.getReportShowUrl(context), ad, "reason=" + reason + "&playTime=" + seconds);
    }

    private static void send(Context context, String url, AdBasicDTO ad, String extra) {
        // The report server is reached only through the report_url the gateway gave.
        if (TextUtils.isEmpty(StorageUtils.getPrefString(context, "key_report_url"))) {
            InternalLogger.logInfo("no report url, report dropped");
            return;
        }
        // appendQueryParameter encodes these values. If url already has a query, they are added
        // after it.
        String query = Uri.parse(url).buildUpon()
                .appendQueryParameter("appKey", String.valueOf(DeviceUtils.getAppKey(context)))
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("adid", String.valueOf(AdInfoHolder.adId))
                .appendQueryParameter("adId", String.valueOf(ad.getId()))
                .appendQueryParameter("campId", String.valueOf(ad.getCampId()))
                .appendQueryParameter("viewType", String.valueOf(ad.getViewType()))
                .build().toString();
        // The extra is appended unencoded, so callers must pass it already encoded. No listener is
        // set, so the result and any failure, offline included, are ignored.
        new AdRequest(context).send(TextUtils.isEmpty(extra) ? query : query + "&" + extra, false);
    }
}
