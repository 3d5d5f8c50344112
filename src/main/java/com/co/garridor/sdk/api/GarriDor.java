package com.co.garridor.sdk.api;

/**
 * The library's API for the host: the app key given at runtime and the listeners of the exit ad
 * and its dialogs.
 */
public class GarriDor {

    /**
     * 0 means no key; getAppKey returns it as it stands.
     */
    private static int appKey = 0;

    /** 0 while the host has given no key. */
    public static int getAppKey() {
        return appKey;
    }

    /**
     * Result of an exit ad: 99 shown, 1 no ad (or a failure), 3 blocked.
     */
    public interface GarriDorListener {
        /**
         * code is one of the result numbers listed above and arrives together with the boolean
         * result.
         */
        void onResultExitDialog(boolean result, int code);
    }

    /**
     * How a dialog ended: 2 finish, 3 the ad was opened, 98 not shown in landscape, 100 web ad
     * shown, 101 error or cancel.
     */
    public interface GarriDorDialogListener {
        void onDismissSelectedButton(int code);
    }
}
