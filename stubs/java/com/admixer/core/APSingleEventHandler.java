// Stand-in for the AdMixer SDK class com.admixer.core.APSingleEventHandler (outside code): passes
// an ad's events (id, error code, sub code, message) to one listener.
package com.admixer.core;

public class APSingleEventHandler {

    public interface SingleEventListener {
        void onSingleEvent(int eventId, int errorCode, int subCode, String message);
    }

    SingleEventListener singleEventListener;

    void sendSingleEvent(int eventId, int errorCode) {
        sendSingleEvent(eventId, errorCode, 0, null);
    }

    void sendSingleEvent(int eventId, int errorCode, int subCode, String message) {
        if (singleEventListener != null) {
            singleEventListener.onSingleEvent(eventId, errorCode, subCode, message);
        }
    }
}
