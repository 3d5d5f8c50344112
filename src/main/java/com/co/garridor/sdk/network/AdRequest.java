/*
 * Sends one GET per send call: the connectivity check runs on the caller's thread, then a new
 * thread opens the connection with 5 s connect and read timeouts and reads the body as UTF-8. A
 * non-200 status is turned into an IOException so that it takes the same failure path as network
 * errors. After the connection is released, the listener gets either the body or the failure text.
 */
package com.co.garridor.sdk.network;

import android.content.Context;

import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.ScreenUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request to the ad server on a background thread. The listener is called on that thread
 * with the response body, or with the failure; offline, nothing is requested and it fails at once.
 */
public class AdRequest {

    private final Context context;
    private ResultListener listener;

    public AdRequest(Context context) {
        this.context = context;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /** In test mode the request carries test=1. */
    public void send(final String url, final boolean testMode) {
        if (!ScreenUtil.isNetworkConnected(context)) {
            if (listener != null) listener.onFailure("offline");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                HttpURLConnection connection = null;
                try {
                    // Appends test=1 with "&" or "?" depending on whether the url already has a
                    // query, so "a?x=1" becomes "a?x=1&test=1" and "a" becomes "a?test=1".
                    String target = testMode ? url + (url.contains("?") ? "&" : "?") + "test=1" : url;
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " : " + target);
                    body = readAll(connection.getInputStream());
                } catch (Exception e) {
                    InternalLogger.logError(e);
                    // String.valueOf turns a null exception message into the text "null", so
                    // onFailure never receives null on this path.
                    error = String.valueOf(e.getMessage());
                } finally {
                    if (connection != null) connection.disconnect();
                }
                if (listener == null) return;
                // body is non-null only when the whole response was read, so exactly one of the
                // two callbacks runs for each request that gets this far.
                if (body != null) listener.onResult(body);
                else listener.onFailure(error);
            }
        }).start();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when a read throws; the disconnect in send's finally then
            // releases the connection itself.
            in.close();
        }
    }

    public interface ResultListener {
        void onResult(String result);
        void onFailure(String resultMsg);
        /**
         * Only the one-argument onResult and onFailure are called by this class.
         */
        void onResult(String result, boolean flag);
    }
}
