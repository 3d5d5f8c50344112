/*
 * Shows a mediation banner that stays empty until loadBanner is called, because the constructor
 * only initializes the SDK and the logger. Each loadBanner call creates the inner banner at most
 * once and rebinds the listener if one is set. It then moves to the main thread. On the first pass
 * it adds the child, centred; on later passes it prepares the existing child for a reload. Finally
 * it requests an ad on a new background thread. bindListener forwards load results from the inner
 * banner to the outer bannerListener.
 */
package com.co.garridor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.common.BaseGarriDorBanner;
import com.co.garridor.sdk.util.SdkInitializer;
import com.co.garridor.sdk.util.Logger;

public class GarriDorBannerForMediation extends BaseGarriDorBanner {
    /**
     * This flag is read and set only inside the posted main-thread task, so the child is added
     * once even when several loadBanner calls are queued.
     */
    private boolean bannerAdded    = false;
    private Context appContext     = null;
    public GarriDorBannerForMediation(Context context) {
        super(context);

        appContext = context.getApplicationContext();

        SdkInitializer.initialize(appContext);
        Logger.init(appContext);

    }

    public void loadBanner() {
        // The inner banner is built once; later calls reload the same child.
        if (bannerView == null) {
            bannerView = new com.co.garridor.sdk.banner.GarriDorBannerForMediation(appContext);
        }
        // The listener is rebound on every call, so a listener set between loads takes effect on
        // the next loadBanner.
        if (bannerListener != null) {
            bindListener();
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!bannerAdded) {
                    RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // The child keeps its natural size and sits in the centre of this container.
                    rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    bannerView.setLayoutParams(rlParams);

                    addView(bannerView);
                    bannerAdded = true;
                } else {
                    bannerView.prepareReload();
                }

                // 광고 요청은 백그라운드 스레드에서 수행
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bannerView.requestAd();
                    }
                }).start();

            }
        });
    }

    @Override
    protected void bindListener() {

        // bannerListener is read when the result arrives, so swapping or clearing the outer
        // listener later changes where results go without rebinding.
        bannerView.setBannerListener(new GarriDorBanner.GarriDorBannerListener() {
            @Override
            public void onShowBannerResult(final boolean showResult) {
                if (bannerListener != null) {
                    bannerListener.onShowBannerResult(showResult);
                }
            }
        });
    }

}
