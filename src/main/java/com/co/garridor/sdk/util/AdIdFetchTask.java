/*
 * Fetches the Google advertising id off the main thread and hands it to a listener on the main
 * thread. doInBackground runs fetchAdIdSync, and onPostExecute passes the result ("" on any
 * failure) to the listener. The listener must be set before execute, because it is called without
 * a null check.
 */
package com.co.garridor.sdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

public class AdIdFetchTask extends AsyncTask<Void, Void, String>{
    Context context;
    Listener listener;

    public interface Listener {
        public void onResult(String adid);
    }

    public AdIdFetchTask(Context context){
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchInBackground(params);
    }

    protected String fetchInBackground(Void... params) {
        return fetchAdIdSync();
    }

    @Override
    protected void onPostExecute(String adid) {
        deliverResult(adid);
    }

    protected void deliverResult(String adid) {
        super.onPostExecute(adid);

        listener.onResult(adid);
    }

    /**
     * Can also be called directly, but it blocks on Play services and so belongs on a worker
     * thread.
     */
    public String fetchAdIdSync() {
        String adid = "";

        try {
            // On failure this returns "", never an exception message. VerifyError is an Error,
            // not an Exception, so it needs its own catch.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            adid = adInfo.getId();
        } catch (IOException e) {
            adid = "";
        }
        catch (VerifyError ve){
            adid = "";
        }catch (Exception e) {
            e.printStackTrace();
            adid = "";
        }

        return adid;
    }

}
