// Stand-in for the AdMixer SDK class com.admixer.JSONCommand (outside code): an HTTP GET of the URL
// on a background thread. The answer is the envelope {error_code, error_msg, body{...}}; the
// listener hears completion on the main thread unless the command was cancelled.
package com.admixer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONCommand extends Command {

    private final String url;
    private volatile boolean cancelled;
    private int errorCode = -1;
    private String errorMsg = "";
    private JSONObject body;

    public JSONCommand(Context context, String url) {
        this.url = url;
    }

    @Override
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    in.close();
                    JSONObject answer = new JSONObject(out.toString("UTF-8"));
                    errorCode = answer.optInt("error_code", -1);
                    errorMsg = answer.optString("error_msg");
                    body = answer.optJSONObject("body");
                } catch (Exception e) {
                    errorCode = -1;
                    errorMsg = String.valueOf(e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && listener != null) listener.onCommandCompleted(JSONCommand.this);
                    }
                });
            }
        }).start();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public JSONObject getBody() {
        return body;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
