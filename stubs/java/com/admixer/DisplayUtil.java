// Stand-in for the AdMixer SDK class com.admixer.DisplayUtil (outside code): display size in
// pixels and dp conversions.
package com.admixer;

import android.content.Context;

public class DisplayUtil {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float PixelFromDP(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int DPFromPixel(Context context, int pixel) {
        return Math.round(pixel / context.getResources().getDisplayMetrics().density);
    }
}
