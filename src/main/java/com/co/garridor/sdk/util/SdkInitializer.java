package com.co.garridor.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.co.garridor.sdk.common.AdInfoHolder;

/**
 *  광고 초기화 모듈
 */
public class SdkInitializer {

    /**
     * Returns the stored ID at once. When it is empty or looks like an error message, this starts
     * a background fetch and returns "" for this call. The fetched value is stored for later
     * calls, and any exception also yields "".
     */
    public static String getAdId(Context context) {

        String adId = "";
        Context appContext = context.getApplicationContext();

        try {
            String googleAdId = StorageUtils.getPropertyString(appContext, "key_google_ad_id");
            if (isInvalidAdId(googleAdId)) {
                fetchAdId(appContext);
            } else {
                adId = googleAdId;
            }

        } catch (Exception e) {

        }

        return adId;
    }

    public interface AdIdCallback {
        void onAdIdReceived(String id);
    }

    /**
     * With a valid stored ID the callback runs synchronously before return. Otherwise it runs
     * later with the fetched value and this returns "". Exceptions thrown by the callback on the
     * synchronous path are swallowed.
     */
    public static String getAdIdAsync(Context context,AdIdCallback callback){
        Context appContext = context.getApplicationContext();
        String adId = "";

        try {

            String googleAdId = StorageUtils.getPropertyString(appContext, "key_google_ad_id");
            if(isInvalidAdId(googleAdId)){
                fetchAdIdAsync(appContext, callback);
            }else{
                adId = googleAdId;
                try {
                    callback.onAdIdReceived(adId);
                } catch (Exception e) {
                }
            }

        }catch(Exception e){

        }
        return adId;
    }


    private static boolean isInvalidAdId(String adId) {
        // AdIdFetchTask returns exception messages in place of an ID. Stored values that look like
        // such messages count as invalid, so they are fetched again.
        return TextUtils.isEmpty(adId) || adId.startsWith("Connection") || adId.indexOf("Google") >= 0 || adId.indexOf("AndroidManifest.xml") >= 0;
    }

    private static void fetchAdId(Context context) {
        fetchAdIdAsync(context, null);
    }

    // google AD id를 AsyncTask를 통해 받아옴
    private static void fetchAdIdAsync(final Context context, final AdIdCallback callback) {
        AdIdFetchTask adIdFetchTask = new AdIdFetchTask(context);
        adIdFetchTask.setListener(new AdIdFetchTask.Listener() {
            @Override
            public void onResult(String adid) {
                if (TextUtils.isEmpty(adid)) {
                    adid = "";
                }
                AdLogger.info("adid = " + adid);
                // An empty result is stored too. Empty counts as invalid, so the next call fetches
                // again.
                StorageUtils.putPrefValue(context, "key_google_ad_id", adid);
                AdInfoHolder.adId = adid;
                if (callback != null) {
                    callback.onAdIdReceived(adid);
                }
            }
        });

        // From API 11, execute() runs tasks one at a time on a shared thread. The thread pool
        // keeps this fetch from queuing behind other tasks.
        if (Build.VERSION.SDK_INT >= 11) {
            // HONEYCOMB 이상
            adIdFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            adIdFetchTask.execute();
        }
    }

    public static boolean isPlayServicesAvailable() {
        try {
            // Only checks that the class is present. No Play Services call is made here.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("GARRIDOR", "Google-play-services_lib를 찾을 수 없습니다. ");
            return false;
        }
    }
}
