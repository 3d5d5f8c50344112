/*
 * Works out banner display sizes from an ad bitmap's dimensions and the device type, and logs a
 * "no ad" action. Both helpers are static and keep no state; the device type comes from
 * ScreenUtil.
 */
package com.co.garridor.sdk.banner;

import android.content.Context;

import com.co.garridor.sdk.banner.model.dto.SizeInfo;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdActionLogger;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.ScreenUtil;

public class BannerHelper {
    /**
     * Phones get the full screen width and ScreenUtil's scaled height. Tablets get one seventh of
     * the screen height, with the width scaled to keep the bitmap's aspect ratio. For example, a
     * 1400 px screen height gives 200, and an 800x125 bitmap then gives a ratio of 1.6 and a width
     * of 1280. Any other device type, or an exception, returns the SizeInfo with only what was set
     * before.
     */
    public static SizeInfo createBannerSize(Context context, int bitmapWidth, int bitmapHeight) {
        int deviceType = ScreenUtil.getDeviceType(context);
        SizeInfo sizeInfo = new SizeInfo();
        try {
            boolean isPhone = ScreenUtil.isPhoneType(deviceType);
            if (isPhone) {
                int screenWidth = ScreenUtil.getScreenWidth(context);
                float scaledHeight = ScreenUtil.getScaledHeight(context, bitmapWidth, bitmapHeight);
                sizeInfo.setWidth(screenWidth);
                sizeInfo.setHeight((int) scaledHeight);
            } else {
                boolean isTablet = ScreenUtil.isTabletType(deviceType);
                if (isTablet) {
                    int height = ScreenUtil.getScreenHeight(context) / 7;
                    float fixRatio = ((float) height) / bitmapHeight;
                    int width = (int) (bitmapWidth * fixRatio);
                    sizeInfo.setWidth(width);
                    sizeInfo.setHeight(height);
                }
            }

        } catch (Exception exception) {
            InternalLogger.logError(exception);
        }

        return sizeInfo;
    }


    public static void sendNoAdReport(Context context, boolean testMode, int reason) {

        InternalLogger.logInfo("send no ad report");

        AdBasicDTO dto = new AdBasicDTO();
        // The view type is 7 in test mode and 1 otherwise, and the reason is passed on unchanged.
        if (testMode)
            dto.setViewType(7);
        else
            dto.setViewType(1);
        dto.setReason(reason);

        AdActionLogger.logAction(context, dto);
    }

}
