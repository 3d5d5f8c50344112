package com.co.garridor.sdk.exit;

/**
 * Set once an exit dialog has been dismissed.
 */
public class ExitState {
    /**
     * Static for the process; nothing here resets it to false.
     */
    public static boolean dismissed = false;
}
