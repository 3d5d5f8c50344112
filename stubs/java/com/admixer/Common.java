// Stand-in for the AdMixer SDK class com.admixer.Common (outside code): request endpoints and
// device facts. The endpoints come from system properties that point at this machine.
package com.admixer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Common {

    public static final String AP_AD_REQUEST_URL =
            System.getProperty("admixer.ad.url", "http://127.0.0.1:18090/admixer/ad");
    public static final String AP_AD_NCPI_REQUEST_URL =
            System.getProperty("admixer.ncpi.url", "http://127.0.0.1:18090/admixer/ncpi");
    public static final String PLATFORM = "android";

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "none";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** The stand-in has no advertising id. */
    public static String getAndroidAdId(Context context) {
        return null;
    }

    public static boolean getAdIdLimited() {
        return false;
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public static String getPacakageName(Context context) {
        return context.getPackageName();
    }
}
