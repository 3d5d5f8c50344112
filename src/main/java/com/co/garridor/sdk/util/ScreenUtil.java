package com.co.garridor.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Screen sizes, orientation, device type and network state.
 */
public class ScreenUtil {

    /** Device types of getDeviceType. */
    private static final int PHONE = 1;
    private static final int TABLET = 2;

    public static int dpToPx(Context context, float dp) {
        // For example, 48 dp at density 2.625 is 126 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The shorter side of the screen in pixels, whatever the orientation. */
    public static int getShortSide(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenLayout(Context context) {
        // Only the size bits are kept, so the value can be compared with the SCREENLAYOUT_SIZE
        // constants.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isLargeScreen(int screenLayout) {
        // Extra large compares above large, so it counts here too.
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Large and extra large screens are tablets, the rest phones. */
    public static int getDeviceType(Context context) {
        return isLargeScreen(getScreenLayout(context)) ? TABLET : PHONE;
    }

    public static boolean isPhoneType(int deviceType) {
        return deviceType == PHONE;
    }

    public static boolean isTabletType(int deviceType) {
        return deviceType == TABLET;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isPortrait(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Height of a bitmap shown across the full screen width, e.g. 800x125 on 1080 gives 168.75. */
    public static float getScaledHeight(Context context, int bitmapWidth, int bitmapHeight) {
        // The float cast makes this float division. A bitmap width of 0 gives Infinity, or NaN
        // when the height is also 0, rather than an exception.
        return getScreenWidth(context) * (float) bitmapHeight / bitmapWidth;
    }

    /** Height of a bitmap fitted to the screen width less the margin. */
    public static float getFitHeight(Context context, int bitmapWidth, int bitmapHeight, int margin) {
        // For example, on a screen 1080 wide with a margin of 80, a 800x125 bitmap gets 1000 * 125
        // / 800 = 156.25.
        return (getScreenWidth(context) - margin) * (float) bitmapHeight / bitmapWidth;
    }

    /** Width of a bitmap fitted to the screen height less the margin. */
    public static float getFitWidth(Context context, int bitmapWidth, int bitmapHeight, int margin) {
        // For example, on a screen 1920 high with a margin of 120, a 400x600 bitmap gets 1800 *
        // 400 / 600 = 1200.
        return (getScreenHeight(context) - margin) * (float) bitmapWidth / bitmapHeight;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no connectivity service or no active network, the device counts as
        // offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Marks the dialog of this ad slot as no longer shown. */
    public static void clearDialogState(Context context, int adSlot) {
        // The slot number is part of the key, for example "key_dialog_showing_3" for slot 3.
        StorageUtils.putPrefBoolean(context, "key_dialog_showing_" + adSlot, false);
    }

    /** Stores the ad state a dialog left pending when it closed. */
    public static void applyPendingAdState(Context context, int state) {
        // Only one pending state is kept, so each call replaces the last one.
        StorageUtils.putPrefInt(context, "key_pending_ad_state", state);
    }
}
