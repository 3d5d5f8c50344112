/*
 * Checks in the background whether a YouTube link names an existing video. doInBackground takes an
 * 11-character ID from either a "v=" link or a youtu.be short link and fetches that video's record
 * from the YouTube Data API through getUrl. The video counts as found only when
 * pageInfo.totalResults is "1". The found ID is kept in video_ID, which onPostExecute reads on the
 * UI thread and passes, with the result code and a thumbnail URL, to the listener set through
 * setVerifyResultListener before execution.
 */
package com.ellelia.elena.anisearch.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyYouTubeURL extends AsyncTask<String, Integer, Integer>{
    public static final int VERIFY_NETWORK_EXCEPTION = 100;
    public static final int VERIFY_WORNG_URL = 0;
    public static final int VERIFY_OK = 1;
    public static final int HTTP_TIMEOUT = 10000;
    private VerifyResult listener;
    /**
     * Set only inside doInBackground. It stays empty unless the lookup finds exactly one video, so
     * on failure the thumbnail URL has an empty ID segment.
     */
    private String video_ID = "";

    public enum YOUTUBE_THUMBNAIL_QUALITY {
        DEFAULT, HQ, MQ, MAX
    }

    public interface VerifyResult {
        void result(int result, String youtube_ID, String thumbnailImageURL);
    }

    public void setVerifyResultListener(VerifyResult listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String url = params[0].toString();
        // A link containing neither "v=" nor "youtu.be" skips the request and returns this value.
        int result = VERIFY_NETWORK_EXCEPTION;
        int vindex = url.indexOf("v=");
        int slindex = url.indexOf("youtu.be");

        if (vindex >= 0 || slindex >= 0) {
            String videoID = "";
            String apiURL = "";

            //通常のURL
            if (vindex >= 0) {
                String[] arg = url.split("v=");
                // Takes the first 11 characters after "v=" and drops any trailing parameters; a
                // shorter or missing remainder leaves the ID empty.
                if(arg.length > 1 && arg[1].length() >= 11) {
                    videoID = arg[1].substring(0,11);
                }
            }
            //短縮URL
            else if (slindex >= 0) {
                String[] arg = url.split("/");
                int page = arg.length;
                if (page > 1) {
                    videoID = arg[page - 1];
                    if(videoID.length() > 11) {
                        videoID = videoID.substring(0,11);
                    }
                }
            }

            // The request is sent even when no ID could be taken, leaving the id parameter empty.
            apiURL = "https://www.googleapis.com/youtube/v3/videos?id=" + videoID + "&key=YOUR_API_KEY&part=snippet,contentDetails,statistics,status";
            JSONObject pageInfo,ytObject, statusObject;
            JSONArray ytArray;

            try {
                String jsonTXT = getUrl(apiURL, "");
                // getUrl returns "" when the request fails, so any body shorter than 10 characters
                // is reported as a network failure rather than a wrong URL.
                if (jsonTXT.length() < 10) {
                    result = VERIFY_NETWORK_EXCEPTION;
                    return result;
                }

                JSONObject json = new JSONObject(jsonTXT);
                pageInfo = json.getJSONObject("pageInfo");
                // Exactly one match means the video exists. Any other count is reported as
                // VERIFY_WORNG_URL.
                if ("1".equals(pageInfo.getString("totalResults"))){
                    video_ID = videoID;
                    result = VERIFY_OK;
                    ytArray = json.getJSONArray("items");
                    ytObject = (JSONObject) ytArray.get(0);
                    statusObject = ytObject.getJSONObject("status");
                    statusObject.getString("privacyStatus");
                }else{
                    video_ID = "";
                    result = VERIFY_WORNG_URL;
                }


            } catch (Exception es) {
                es.printStackTrace();
                result = VERIFY_NETWORK_EXCEPTION;
            }
        }

        return result;
    }
    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null ) {
            // The thumbnail URL is built from video_ID whatever the result code is.
            String thumb = "http://img.youtube.com/vi/" + video_ID + "/1.jpg";
            listener.result(result, video_ID, thumb);
        }
    }

    /**
     * Sends a GET request with 10-second connect and read timeouts and returns the body as UTF-8
     * text. If any of the caught exceptions occurs, it returns "".
     */
    public String getUrl(String apiUrl, String contentType) {
        new DefaultHttpClient();
        String html = "";
        HttpURLConnection con = null;
        try {
            URL url = new URL(apiUrl);
            // The protocol is compared in lower case, so an upper-case "HTTPS" scheme also takes
            // the HttpsURLConnection branch.
            if(url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                con = https;
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setConnectTimeout(HTTP_TIMEOUT);
            con.setReadTimeout(HTTP_TIMEOUT);
            con.setDefaultUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(false);
            con.setRequestMethod("GET");

            InputStream in = con.getInputStream();
            InputStreamReader inReader = new InputStreamReader(in, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inReader);
            StringBuilder response = new StringBuilder(200 * 1000);
            String line = null;
            // readLine strips line terminators, so each line is appended again with "\n". The trim
            // on the next step then removes the final newline and any surrounding whitespace.
            while((line = bufReader.readLine()) != null) {
                response.append(line + "\n");
            }
            html = response.toString().trim();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the connection with its response stream.
            if (con != null) con.disconnect();
        }
        return html;
    }

    // Delegates to the platform's default hostname check
    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
}
