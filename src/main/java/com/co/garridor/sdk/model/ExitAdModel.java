/*
 * Makes one blocking exit-ad fetch that holds the caller for up to 5 s. getExitResponse starts an
 * AdRequest, whose listener runs on the request's thread, then waits on a latch until a result or
 * failure arrives or the time runs out. The one-element array lets the listener hand its parsed
 * and image-cached answer back to the waiting thread. After a timeout the empty default is
 * returned, and a result that arrives later is no longer read.
 */
package com.co.garridor.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.co.garridor.sdk.exit.model.ExitDialogResponse;
import com.co.garridor.sdk.network.AdRequest;
import com.co.garridor.sdk.parser.AdJsonParser;
import com.co.garridor.sdk.util.AdImageCache;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.StorageUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the exit ads (ad url + "json/exitDialog") and caches their images, waiting at most
 * 5 s. Without the ad url, or on failure, the answer has no ads.
 */
public class ExitAdModel {

    private final Context context;

    public ExitAdModel(Context context) {
        this.context = context;
    }

    public ExitDialogResponse getExitResponse() {
        final ExitDialogResponse[] result = { new ExitDialogResponse() };
        String adUrl = StorageUtils.getPrefString(context, "key_ad_url");
        if (TextUtils.isEmpty(adUrl)) {
            return result[0];
        }
        final CountDownLatch done = new CountDownLatch(1);
        AdRequest request = new AdRequest(context);
        request.setListener(new AdRequest.ResultListener() {
            @Override
            public void onResult(String json) {
                ExitDialogResponse response = AdJsonParser.parseExitDialog(json);
                AdImageCache.cacheMainImages(context, response.getAdList());
                result[0] = response;
                done.countDown();
            }

            @Override
            public void onFailure(String resultMsg) {
                // Counting down here ends the wait at once instead of after the full 5 s, and
                // result[0] keeps its empty default.
                done.countDown();
            }

            @Override
            public void onResult(String result, boolean flag) {
            }
        });
        // No separator is inserted, so the stored ad url has to end with one for the path to come
        // out right.
        request.send(adUrl + "json/exitDialog", false);
        try {
            // When offline, AdRequest calls onFailure before send returns, so the latch is already
            // at zero and this await returns immediately.
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            InternalLogger.logError(e);
        }
        return result[0];
    }
}
