package com.co.garridor.sdk.handler;

import android.content.Context;

import com.co.garridor.sdk.GarriDorService;
import com.co.garridor.sdk.util.Logger;

/**
 * Receives the screen on and off events the service forwards outside the active hours.
 */
public class ScreenEventHandler implements GarriDorService.ScreenActionListener {

    public ScreenEventHandler(Context context) {
        // Set up here, before any screen event is logged.
        Logger.init(context);
    }

    @Override
    public void onScreenOn(Context context) {
        // Only logs the package of the context passed in.
        Logger.log("screen on : " + context.getPackageName());
    }

    @Override
    public void onScreenOff(Context context) {
        Logger.log("screen off : " + context.getPackageName());
    }
}
