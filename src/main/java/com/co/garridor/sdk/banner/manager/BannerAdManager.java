package com.co.garridor.sdk.banner.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.co.garridor.sdk.GarriDorBanner.GarriDorBannerListener;
import com.co.garridor.sdk.banner.GarriDorBanner;
import com.co.garridor.sdk.banner.model.BannerLoader;
import com.co.garridor.sdk.banner.model.dto.BannerAdInfo;
import com.co.garridor.sdk.banner.model.dto.BannerBasicDTO;
import com.co.garridor.sdk.banner.model.dto.BannerResponse;
import com.co.garridor.sdk.banner.model.dto.SizeInfo;
import com.co.garridor.sdk.banner.view.AdBannerView;
import com.co.garridor.sdk.banner.view.BannerDialog;
import com.co.garridor.sdk.common.CallbackInterface;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.util.AdActionLogger;
import com.co.garridor.sdk.util.AdClickHandler;
import com.co.garridor.sdk.util.AdEventTracker;
import com.co.garridor.sdk.util.ImageCache;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.SdkInitializer;
import com.co.garridor.sdk.util.StorageUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Loads the banner ads through BannerLoader, turns them into one view item per banner image,
 * hands those to the banner and sends the show and click reports.
 */
public class BannerAdManager {

    private final Context context;
    private final GarriDorBanner banner;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean keyboard = false;
    /**
     * Read and written from the caller's thread and from the main-thread delivery. It also turns
     * away a second request while one is in flight.
     */
    private volatile boolean loading = false;
    /** Numbers the requests; release() moves it on so a late answer is dropped. */
    private volatile int requestCount = 0;
    private BannerResponse response;
    /** The items of the current round, in show order; web ads are one item, others one per image. */
    private final ArrayList<AdBasicDTO> items = new ArrayList<AdBasicDTO>();
    /** The round's length: the sum of the shown banners' showTime, in seconds. */
    private int interval = 0;

    public BannerAdManager(Context context, GarriDorBanner banner) {
        this.context = context;
        this.banner = banner;
    }

    public void setKeyboard(boolean keyboard) {
        this.keyboard = keyboard;
    }

    /** True while a request is in flight. */
    public boolean isLoading() {
        return loading;
    }

    /** True once an answer with ads has arrived (until release). */
    public boolean hasResponse() {
        return response != null;
    }

    /** A failed request can fall back to the ads of the last round. */
    public boolean canRetry() {
        return !items.isEmpty();
    }

    /**
     * Requests the banners; the banner then loads them (or hears the failure) on the main thread.
     * The banner passes its own listener, which it notifies itself. Before the gateway has given
     * the ad url it is asked first; without an ad url, nothing is requested.
     */
    public void requestAd(GarriDorBannerListener listener) {
        // A call while loading is ignored, not queued. The running request's answer serves it.
        if (loading) {
            return;
        }
        loading = true;
        // Taken before any async step, so deliver can tell whether release() or a newer request
        // came after it.
        final int request = ++requestCount;
        if (TextUtils.isEmpty(StorageUtils.getPrefString(context, "key_ad_url"))) {
            SdkInitializer.requestGateway(context, new Runnable() {
                @Override
                public void run() {
                    load(request);
                }
            });
        } else {
            load(request);
        }
    }

    private void load(final int request) {
        // Checked again because the gateway call may still leave no url. deliver(null) then clears
        // loading and reports failure, so the banner is not left waiting.
        if (TextUtils.isEmpty(StorageUtils.getPrefString(context, "key_ad_url"))) {
            InternalLogger.logInfo("no ad url, banner not requested");
            deliver(null, request);
            return;
        }
        new BannerLoader(context).load(new CallbackInterface<BannerResponse>() {
            @Override
            public void onResult(String result, BannerResponse data) {
                // Anything but "OK", including "NG" with data, counts as a failure.
                deliver("OK".equals(result) ? data : null, request);
            }
        });
    }

    private void deliver(final BannerResponse data, final int request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first answer to the latest request counts.
                if (request != requestCount || !loading) {
                    return;
                }
                loading = false;
                if (data == null) {
                    banner.handleLoadResult(false);
                    return;
                }
                // Must be set before prepare, which reads it.
                response = data;
                prepare(context);
                banner.loadBanner();
            }
        });
    }

    /**
     * Picks the banners to show: eligible, with their images downloaded, and not marked
     * "do not show" today (notShowBannerIds: id -> yyyyMMdd).
     */
    public void prepare(Context context) {
        items.clear();
        interval = 0;
        if (response == null || response.getBannerList() == null) {
            return;
        }
        // A missing or unparsable notShowBannerIds leaves this empty, so no banner is hidden.
        JSONObject notShow = new JSONObject();
        try {
            notShow = new JSONObject(StorageUtils.getPrefString(context, "notShowBannerIds"));
        } catch (Exception ignored) {
        }
        // An entry hides a banner only while its stored day equals today's yyyyMMdd string. On
        // another day the banner shows again.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (BannerDTO bannerDto : response.getBannerList()) {
            BannerBasicDTO ad = bannerDto.getBannerBasicModel();
            if (ad == null || !bannerDto.isAvrableBanner() || !ad.isPrepareImageAll()
                    || today.equals(notShow.optString(String.valueOf(ad.getId())))) {
                continue;
            }
            // Each banner's showTime counts once, however many images it has. For example,
            // showTimes 5 and 10 give an interval of 15 whatever the image count.
            interval += bannerDto.getShowTime();
            // A web ad has no per-image items and is added whole.
            if (ad.getViewType() == 3) {
                items.add(ad);
                continue;
            }
            for (BannerImageDTO image : ad.getImageList()) {
                // Each image gets its own copy of the ad, so the items can differ in image,
                // checksum and image id.
                BannerBasicDTO item = new BannerBasicDTO(ad);
                item.setImage(image.getImage());
                item.setImgCheckSum(image.getImgCheckSum());
                item.setImageId(image.getImageId());
                items.add(item);
            }
        }
        InternalLogger.logDebug("banner items : " + items.size() + ", interval : " + interval);
    }

    /**
     * Adds the round's views to the banner and tells it the round was shown when there is one.
     */
    public BannerAdInfo buildAdInfo(SizeInfo sizeInfo) {
        for (AdBasicDTO item : items) {
            banner.addAdWithSize(item, sizeInfo);
        }
        // Type 0 stands for an empty round.
        int type = items.isEmpty() ? 0 : items.get(0).getViewType();
        if (!items.isEmpty()) {
            // Only a non-empty round reports a show result here.
            banner.notifyShowResult(true);
        }
        return new BannerAdInfo(items.size(), type, interval);
    }

    /** The first item's image, which sets the banner's size; null before any ad is loaded. */
    public Bitmap getBitmap() {
        return items.isEmpty() ? null : new ImageCache(context).getBitmap(items.get(0).getImage());
    }

    /**
     * Click report and frequency count, then the landing; a content ad (view type 4) opens its
     * dialog of images instead.
     */
    public void handleClick(AdBannerView view, boolean testMode) {
        AdBasicDTO ad = view.getDto();
        // keyboard is sent as 1 or 0, and test=1 is added only in test mode.
        AdActionLogger.logClick(context, ad, "imageId=" + ad.getImageId() + "&keyboard=" + (keyboard ? 1 : 0)
                + (testMode ? "&test=1" : ""));
        AdEventTracker.getInstance().incrementFrequency(context, ad, "click");
        if (ad.getViewType() == 4) {
            // A dialog needs the Activity of the wrapper the host created, not the banner's context.
            Context hostContext = ((View) banner.getParent()).getContext();
            new BannerDialog(hostContext, ad.getDialogTitle(), ad).show();
        } else {
            AdClickHandler.handleClick(context, ad);
        }
    }

    /** Show report of the shown ad with the image ids seen in this show period and its length. */
    public void sendShowReport(AdBannerView view, ArrayList<Integer> imageIds, long showMillis) {
        AdBasicDTO ad = view.getDto();
        AdActionLogger.logImpression(context, ad, "imageIds=" + TextUtils.join(",", imageIds)
                + "&time=" + showMillis + "&keyboard=" + (keyboard ? 1 : 0));
        AdEventTracker.getInstance().incrementFrequency(context, ad, "view");
    }

    /** Drops the ads; a request still in flight is ignored when it returns. */
    public void release() {
        // Clearing loading as well lets the next requestAd start at once instead of waiting for
        // the dropped answer.
        requestCount++;
        loading = false;
        response = null;
        items.clear();
    }
}
