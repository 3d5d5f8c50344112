package com.co.garridor.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.co.garridor.sdk.common.AdInfoHolder;
import com.co.garridor.sdk.common.CommonConfig;
import com.co.garridor.sdk.model.AppConfig;
import com.co.garridor.sdk.network.AdRequest;
import com.co.garridor.sdk.parser.AdJsonParser;

/**
 *  광고 초기화 모듈
 */
public class SdkInitializer {

    /**
     * Starts the service when CommonConfig enables it and asks the gateway (preference
     * key_gateway_url) for the server settings: its ad_url, report_url and gateway_url become the
     * preferences key_ad_url, key_report_url and key_gateway_url, and xBtnOffCount the number of
     * keyboard requests the X button skips. Without key_gateway_url no request is made.
     */
    public static void initialize(Context context) {
        DeviceUtils.startAdService(context.getApplicationContext());
        requestGateway(context, null);
    }

    /**
     * The gateway request of initialize; then (may be null) runs once its answer is stored or the
     * request failed or was not made.
     */
    public static void requestGateway(Context context, final Runnable then) {
        final Context appContext = context.getApplicationContext();
        if (TextUtils.isEmpty(StorageUtils.getPrefString(appContext, "key_gateway_url"))) {
            InternalLogger.logInfo("no gateway url");
            if (then != null) then.run();
            return;
        }
        AdRequest request = new AdRequest(appContext);
        request.setListener(new AdRequest.ResultListener() {
            @Override
            public void onResult(String json) {
                AppConfig config = AdJsonParser.parseConfig(json);
                if (!TextUtils.isEmpty(config.getAdUrl())) StorageUtils.putPrefString(appContext, "key_ad_url", config.getAdUrl());
                if (!TextUtils.isEmpty(config.getReportUrl())) StorageUtils.putPrefString(appContext, "key_report_url", config.getReportUrl());
                if (!TextUtils.isEmpty(config.getGatewayUrl())) StorageUtils.putPrefString(appContext, "key_gateway_url", config.getGatewayUrl());
                if (config.getXBtnOffCount() > 0) StorageUtils.putPrefInt(appContext, "key_xbnt_working_count_from_server", config.getXBtnOffCount());
                if (then != null) then.run();
            }

            @Override
            public void onFailure(String resultMsg) {
                InternalLogger.logInfo("gateway : " + resultMsg);
                if (then != null) then.run();
            }

            @Override
            public void onResult(String result, boolean flag) {
            }
        });
        request.send(CommonConfig.getGatewayUrl(appContext), false);
    }

    /**
     * The id the shopping page checks the user by: the advertising id.
     */
    public static String getCheckId(Context context) {
        return getAdId(context);
    }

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
        // Empty values, and stored values that look like exception messages, count as invalid, so
        // they are fetched again.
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
                InternalLogger.logInfo("adid = " + adid);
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
