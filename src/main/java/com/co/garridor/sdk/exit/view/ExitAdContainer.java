/*
 * Builds a centred container that holds at most one exit ad image, or nothing, and reports the
 * outcome through the listener. The response's ad list is copied. It is then checked for a
 * blocking ad, filtered, and reduced to one selected ad, which is wrapped in an ExitAdImageView.
 * Every path that ends without an image calls the listener with false and a code (1 or 3), or with
 * true and 99 when the view is built. The reportNoAd logging runs only for an empty response
 * (reason 1) and a blocking ad (reason 2).
 */
package com.co.garridor.sdk.exit.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.util.AdActionLogger;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.exit.model.ExitDialogResponse;
import com.co.garridor.sdk.interstitial.GifUtil;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.ExitAdModel;

import java.util.ArrayList;

public class ExitAdContainer extends LinearLayout {

    private ExitAdModel exitAdModel = null;
    private GarriDor.GarriDorListener listener = null;
    private Context context = null;
    private LinearLayout root = null;

    public ExitAdContainer(Context context, GarriDor.GarriDorListener listener) {
        super(context);
        // Only the application context is stored and handed to the model, the GifUtil calls, the
        // logger and the image view; the context given by the caller goes to the LinearLayout
        // superclass alone.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.root = this;

        // These are RelativeLayout params, so CENTER_HORIZONTAL only applies when the container is
        // added to a RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.setLayoutParams(params);
        View adView = createAdView();
        // A null view means no ad could be shown; the container then stays empty and the listener
        // has already been told why.
        if(adView != null) {
            root.addView(adView);
        }
    }

    private View createAdView() {
        ExitDialogResponse adResult = null;
        ArrayList<AdBasicDTO> adList = null;
        AdBasicDTO adData = null;

        if(exitAdModel == null){
            exitAdModel = new ExitAdModel(context);
        }

        adResult = exitAdModel.getExitResponse();
        // The list is cloned so that in-place filtering leaves the response's list intact.
        if (adResult != null && adResult.getAdList() != null) {
            adList = (ArrayList<AdBasicDTO>) adResult.getAdList().clone();
        }

        if(adResult == null || adList == null || adList.isEmpty()) {
            reportNoAd(context, 1);
            if (listener != null) {
                listener.onResultExitDialog(false, 1);
            }
            return null;
        }

        // A blocking ad stops the whole dialog with code 3, unlike the other failures, which use
        // code 1.
        if (GifUtil.hasBlockingAd(context, adList)) {
            if (listener != null) {
                listener.onResultExitDialog(false, 3);
            }

            reportNoAd(context, 2);
            return null;
        }

        // filters adList in place
        GifUtil.filterAds(context, adList);

        if(adList == null || adList.isEmpty()) {
            if(listener != null) {
                listener.onResultExitDialog(false, 1);
            }

            return null;
        }

        // The response's ordering value decides which of the remaining ads is picked.
        adData = GifUtil.selectAd(context, adList, adResult.getOrderBy());

        if(adData == null) {
            if(listener != null) {
                listener.onResultExitDialog(false, 1);
            }

            return null;
        }

        ExitAdImageView imageView = null;
        try{
            imageView = new ExitAdImageView(context, adData);
            if (listener != null) {
                listener.onResultExitDialog(true, 99);
            }
        } catch (Exception e){
            if (listener != null) {
                listener.onResultExitDialog(false, 1);
            }
        }
        return imageView;
    }

    /**
     * Logs a placeholder ad with view type 3 whose only content is the reason, so an unshown exit
     * ad is still recorded.
     */
    private void reportNoAd(Context context, int reason){
        InternalLogger.logDebug("no ad");
        AdBasicDTO newAd = new AdBasicDTO();
        newAd.setViewType(3);
        newAd.setReason(reason);

        AdActionLogger.logAction(context, newAd);
    }
}
