/*
 * Shows banner ads in a BannerFlipper held inside this RelativeLayout, with BannerAdManager doing
 * the loading and reporting. Window visibility changes and start() lead to ad requests. Once the
 * manager has a response, initBanner builds a fresh flipper, sizes it and has the manager build
 * the ad info, while addAd/addAdWithSize put ad views into the flipper. A single ad is animated in
 * and a rebuild is scheduled after its interval; several ads roll in the flipper until the last
 * one, which schedules the rebuild. Two main-looper handlers share the round state: reportHandler
 * sends a show report 300 ms into a round, and nextBannerHandler clears and rebuilds. The flags
 * calledInBanner, startPending, showStarted and reportSuspended coordinate these paths.
 */
package com.co.garridor.sdk.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.GarriDorBanner.GarriDorBannerListener;
import com.co.garridor.sdk.GarriDorBanner.GarriDorKeyboardListener;
import com.co.garridor.sdk.banner.manager.BannerAdManager;
import com.co.garridor.sdk.banner.model.dto.BannerAdInfo;
import com.co.garridor.sdk.banner.model.dto.SizeInfo;
import com.co.garridor.sdk.banner.view.AdBannerView;
import com.co.garridor.sdk.banner.view.BannerFlipper;
import com.co.garridor.sdk.banner.view.BannerViewFactory;
import com.co.garridor.sdk.banner.view.animation.AnimationPair;
import com.co.garridor.sdk.banner.view.animation.BannerAnimations;
import com.co.garridor.sdk.banner.view.animation.FlipAnimationListener;
import com.co.garridor.sdk.banner.view.impl.BaseBannerView;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.PermissionUtil;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.SdkInitializer;
import com.co.garridor.sdk.util.StorageUtils;

import java.util.ArrayList;

public class GarriDorBanner extends RelativeLayout implements AdBannerContract {

    protected Context context;

    /**
     * Null between clearViewFlipper and the next initViewFlipper, so the handlers and animation
     * callbacks check it first.
     */
    protected BannerFlipper flipper;

    /**
     * Set only by the keyboard constructor; it turns on x-button counting in requestGatewayInfo
     * and picks the default animations.
     */
    protected boolean keyboardMode = false;

    protected BannerAdManager adManager;

    /**
     * Reset at the start of each initBanner and set by addBannerView; while it is set, initBanner
     * does not report success itself.
     */
    protected boolean hasAdView = false;

    /**
     * Set when a report finds the view not shown, or on destroy; while set, no next round is
     * scheduled. Cleared by a visible report or by prepareReload.
     */
    protected boolean reportSuspended = false;

    /**
     * Set by start so that the next change of this view to VISIBLE requests ads, exactly once.
     */
    protected boolean startPending = false;

    /**
     * Gate for setVisibility(VISIBLE): only calls made while it is true are applied. While it is
     * true, a visible window also clears the flipper instead of requesting ads.
     */
    protected boolean calledInBanner = false;

    /**
     * True from setShowStartTime until a report is sent or the flipper is cleared; reportHandler
     * reports only while it is true.
     */
    protected boolean showStarted = false;

    protected long showStartTime;

    /**
     * Image ids shown in the current round; cleared when a round starts and sent with the show
     * report.
     */
    protected ArrayList<Integer> imageIds = new ArrayList<>();

    protected GarriDorBannerListener listener;

    protected GarriDorKeyboardListener keyboardListener;

    public GarriDorBanner(Context context) {
        this(context, (AttributeSet) null);
    }

    public GarriDorBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the manager bound to this view as its AdBannerContract; every other constructor ends
     * up here.
     */
    public GarriDorBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        adManager = new BannerAdManager(context, this);

        SdkInitializer.getAdId(context);
    }

    /**
     * Keyboard variant: also tells the manager it is in keyboard mode.
     */
    public GarriDorBanner(Context context, GarriDorKeyboardListener keyboardListener) {
        this(context, null, 0);
        keyboardMode = true;
        this.keyboardListener = keyboardListener;
        adManager.setKeyboard(true);
    }

    /**
     * A VISIBLE request is applied only while calledInBanner is set, so an outside
     * setVisibility(VISIBLE) is ignored; GONE and INVISIBLE always apply.
     */
    @Override
    public void setVisibility(int visibility) {
        InternalLogger.logDebug("visibility : " + visibility);
        InternalLogger.logDebug("isCalledInBanner : " + calledInBanner);

        boolean apply = false;

        boolean visibleFromBanner = (visibility == View.VISIBLE) && calledInBanner;
        if (visibleFromBanner) {
            apply = true;
        }
        boolean notVisible = visibility != View.VISIBLE;
        if (notVisible) {
            apply = true;
        }

        if (apply) {
            super.setVisibility(visibility);
        }
    }

    /**
     * Sets calledInBanner just around a VISIBLE call, so it passes the gate, then resets it.
     */
    public void setVisibilityFromBanner(int visibility) {
        InternalLogger.logDebug("visibility : " + visibility);
        if (visibility == View.VISIBLE) {
            calledInBanner = true;
            setVisibility(visibility);
            calledInBanner = false;
        }else{
            setVisibility(visibility);
        }
    }

    public void setCalledInBanner(boolean calledInBanner) {
        this.calledInBanner = calledInBanner;
    }

    /**
     * Setting GONE first makes the following VISIBLE a real change, so onVisibilityChanged fires
     * and, seeing startPending, requests ads.
     */
    public void start() {
        InternalLogger.logInfo("start");
        clearViewFlipper();
        startPending = true;
        calledInBanner = true;

        setVisibility(GONE);
        setVisibility(VISIBLE);

        calledInBanner = false;
    }

    /**
     * Runs its work for every message after normal dispatch. It reports the currently displayed
     * child with the milliseconds elapsed since showStartTime, but only if the round has not been
     * reported or cleared.
     */
    protected Handler reportHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            InternalLogger.logInfo("processReportShow");
            if (flipper != null && flipper.getChildCount() != 0) {
                int displayedIndex = flipper.getDisplayedChild();
                AdBannerView banner = (AdBannerView) flipper.getChildAt(displayedIndex);

                if (showStarted) {
                    reportShow(banner, System.currentTimeMillis() - showStartTime);
                }
            }
        }
    };

    /**
     * Starts a show round: resets the timer and the image id list, and marks that a report is due.
     */
    protected void setShowStartTime() {
        InternalLogger.logInfo("setShowStartTime");
        showStartTime = System.currentTimeMillis();
        imageIds.clear();

        showStarted = true;
    }

    protected void addImageId(int imageId) {
        InternalLogger.logDebug("imageId : " + imageId);

        if (imageIds != null) {
            imageIds.add(imageId);
        }
    }

    /**
     * With no network connection the listener is not told anything.
     */
    @Override
    public void notifyShowResult(boolean success) {
        boolean networkConnected = ScreenUtil.isNetworkConnected(this.context);
        if (!networkConnected) {
            return;
        }

        if (this.listener != null){
            this.listener.onShowBannerResult(success);
        }
    }

    /**
     * A failure is turned into a rebuild while the manager allows retries. If the retry check
     * throws, the result is reported as it is.
     */
    public void handleLoadResult(boolean success) {
        try {
            if (!success && adManager.canRetry()) {
                showNextBanner();
            } else {
                notifyShowResult(success);
            }
        } catch (Exception e) {
            notifyShowResult(success);
        }
    }

    protected void initViewFlipper() {
        InternalLogger.logInfo("initViewFlipper");

        flipper = new BannerFlipper(context);

        setVisibility(View.VISIBLE);
        flipper.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        InternalLogger.logInfo("onAttachedToWindow");

        initBannerSafely();
    }

    /**
     * Catches Errors as well as Exceptions, so a failed build reaches the listener as a failure
     * instead of propagating.
     */
    protected void initBannerSafely() {
        try {
            initBanner();
        } catch (Exception e) {
            InternalLogger.logError(e);
            notifyShowResult(false);
        } catch (Error error) {
            InternalLogger.logError(error);
            notifyShowResult(false);
        }
    }

    /**
     * Does nothing while the manager is loading or before it has an answer (so attaching reports
     * nothing). The flipper must exist before prepareBannerSize, which sets its layout params.
     */
    protected void initBanner()
    {
        InternalLogger.logInfo("bannerInit");

        if (adManager.isLoading() || !adManager.hasResponse()) {
            return;
        }

        // Cleared before the manager fills the flipper, so the flag reflects only this round.
        hasAdView = false;

        initViewFlipper();
        SizeInfo sizeInfo = prepareBannerSize();
        adManager.prepare(context);

        BannerAdInfo bannerInfo = adManager.buildAdInfo(sizeInfo);

        // With no ads, the failure is reported and the flipper is never added to the layout.
        if (bannerInfo.getCount() <= 0) {
            notifyShowResult(false);
            return;
        }
        addFlipperToLayout();

        setShowStartTime();
        // The show report is checked 300 ms into the round; reportShow decides whether the view
        // counts as seen.
        reportHandler.sendEmptyMessageDelayed(0, 300L);

        // One ad: unless its type is 3, it gets the in-animation and its image id is recorded. The
        // next round is scheduled after interval seconds, e.g. 30 → 30000 ms.
        if (bannerInfo.getCount() == 1){
            if (bannerInfo.getType() != 3) {
                View child = flipper.getChildAt( flipper.getDisplayedChild());

                AnimationPair animPair = createAnimationPair(sizeInfo);
                child.startAnimation(animPair.getInAnimation());

                addImageId(((AdBannerView) child).getDto().getImageId());
            }

            if (!reportSuspended) {
                scheduleNextBanner(bannerInfo.getInterval() * 1000);
            }
        } else {
            // Several ads are rotated by the flipper; its out-animation listener schedules the
            // rebuild.
            startFlipper(sizeInfo, bannerInfo);
        }

        if (!hasAdView) {
            notifyShowResult(true);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        InternalLogger.logDebug("visibility : " + visibility);

        handleWindowVisibility(visibility);
    }

    /**
     * A visible window requests ads, unless the change happens during an internal visibility
     * toggle. Every other state clears the flipper.
     */
    protected void handleWindowVisibility(int visibility) {
        if ((visibility == View.VISIBLE) && !calledInBanner) {
            requestGatewayInfo();
        } else {
            clearViewFlipper();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        InternalLogger.logDebug("visibility : " + visibility);

        // Only the first VISIBLE after start() triggers a request, because resumeFromStart clears
        // startPending.
        if (visibility == View.VISIBLE && startPending) {
            resumeFromStart();
        }
    }

    protected void resumeFromStart() {
        startPending = false;
        requestGatewayInfo();
    }

    /**
     * Counts requests skipped after the x button set the stored flag, and reports each skip as a
     * failure. A negative stored count restarts at 1, otherwise it goes up by one. Once it reaches
     * the server maximum, the flag is cleared and the count reset. With a maximum of 3, the third
     * skipped request clears the flag, and the fourth goes through. A negative maximum clears the
     * flag on the first skip.
     */
    private boolean consumeXButtonWorking() {
        boolean isWorking = StorageUtils.getPrefBoolean(context, "key_status_xbnt_working");
        InternalLogger.logDebug("isXbtnWorking : " + isWorking);

        if (isWorking) {
            int remainCount = StorageUtils.getPrefInt(context, "key_xbnt_remain_count");
            remainCount = remainCount < 0 ? 1 : remainCount + 1;
            StorageUtils.putPrefInt(context, "key_xbnt_remain_count", remainCount);

            int maxRemainCount = StorageUtils.getPrefInt(context, "key_xbnt_working_count_from_server");
            if (maxRemainCount < 0) {
                StorageUtils.putPrefBoolean(context, "key_status_xbnt_working", false);
            }

            if (maxRemainCount <= remainCount) {
                StorageUtils.putPrefBoolean(context, "key_status_xbnt_working", false);
                StorageUtils.putPrefInt(context, "key_xbnt_remain_count", 0);
            }
            InternalLogger.logDebug("maxCount : " + maxRemainCount + ", now : " + remainCount);
            notifyShowResult(false);
            return true;
        }

        return false;
    }

    /**
     * Ads are requested only when no x-button skip happened and the network is connected.
     */
    protected void requestGatewayInfo() {
        InternalLogger.logInfo("getGateWayInfoTask");

        boolean xbtnWorking = false;
        if (keyboardMode) {
            xbtnWorking = consumeXButtonWorking();
        }
        if (!xbtnWorking && ScreenUtil.isNetworkConnected(context)) {
            adManager.requestAd(listener);
        }
    }

    /**
     * Pending rebuilds are cancelled before the flipper is dropped. removeAllViews runs even when
     * there is no flipper. Clearing showStarted makes any queued report message do nothing.
     */
    protected void clearViewFlipper() {
        InternalLogger.logInfo("clearViewFlipper");

        try {
            if (flipper != null) {
                cancelScheduledNext();
                flipper.stopFlipping();
                flipper.removeAllViews();
                flipper.setOnClickListener(null);
                flipper = null;
            }
            removeAllViews();
        } catch (Exception e) {
            InternalLogger.logError(e);
        }

        showStarted = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InternalLogger.logInfo("onDetachedFromWindow");

        destroy();
    }

    /**
     * Suspending reports also stops the next round from being scheduled.
     */
    protected void destroy() {
        clearViewFlipper();
        adManager.release();

        reportSuspended = true;
    }

    /**
     * Acts only on a loaded BaseBannerView: it gets flipOutListener, and if it is the last child
     * the banner is rebuilt at once.
     */
    @Override
    public void onRightButtonClick(AdBasicDTO dto) {
        int displayedIndex = flipper.getDisplayedChild();

        if (flipper.getChildAt(displayedIndex) instanceof BaseBannerView) {

            BaseBannerView banner = (BaseBannerView) flipper.getChildAt(displayedIndex);

            if (banner != null && banner.isLoaded()) {

                banner.setAnimationListener(flipOutListener);

                int childCount = flipper.getChildCount();

                if (flipper.getDisplayedChild() == childCount - 1) {
                    showNextBanner();
                }
            }
        }
    }

    /**
     * For right-button ads, a loaded banner gets flipOutListener and, if it is the last child,
     * triggers an immediate rebuild. An ad not yet loaded stops rolling, shows its right button
     * and cancels the scheduled rebuild. Other ads are handed to the manager's click handling.
     * Exceptions are logged.
     */
    protected OnClickListener flipperClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int displayedIndex = flipper.getDisplayedChild();

                AdBannerView banner = (AdBannerView) flipper.getChildAt(displayedIndex);
                AdBasicDTO dto = banner.getDto();

                if (dto.isUseRightBtn()) {
                    if (banner.isLoaded()){
                        banner.setAnimationListener(flipOutListener);

                    int childCount = flipper.getChildCount();
                    if (flipper.getDisplayedChild() == childCount - 1) {
                        showNextBanner();
                        return;
                    }
                }else{
                    // 롤링 중지
                    flipper.stopFlipping();

                    // 오른쪽 버튼 클릭 이벤트 처리
                    banner.showRightButton(rightButtonListener);

                    // 예약 제거
                    cancelScheduledNext();
                }
            }else{
                adManager.handleClick(banner, false);
            }

            InternalLogger.logDebug("id : " + dto.getId() + ", isRightButton : " + dto.isUseRightBtn());

            } catch (Exception e) {
                InternalLogger.logError(e);
            }
        }
    };

    /**
     * The "info" tag stops rolling and refreshes the displayed banner. Any other tag notifies the
     * keyboard listener and sets the stored flag that consumeXButtonWorking counts down.
     */
    protected OnClickListener closeClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            InternalLogger.logDebug("xBtnClick type = " + tag);
            if (tag.equals("info")) {
                flipper.stopFlipping();
                cancelScheduledNext();

                int now = flipper.getDisplayedChild();
                AdBannerView banner = (AdBannerView) flipper.getChildAt(now);
                banner.refresh();
                return;
            }
            if (keyboardListener != null) {
                keyboardListener.onClickXBtn();
            }
            StorageUtils.putPrefBoolean(context, "key_status_xbnt_working", true);
        }
    };

    /**
     * When a banner's out-animation ends, the flipper moves to the next child or rebuilds.
     */
    Animation.AnimationListener flipOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            showNextChild();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Sends a right-button tap on the displayed banner to the manager's click handling.
     */
    private OnClickListener rightButtonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            InternalLogger.logInfo("clickBtnClick");
            if (flipper != null) {
                int displayedIndex = flipper.getDisplayedChild();
                AdBannerView banner = (AdBannerView) flipper.getChildAt(displayedIndex);
                adManager.handleClick(banner, false);
            }
        }
    };

    /**
     * Replaces the sized layout params set in prepareBannerSize with wrap-content params centred
     * in this layout.
     */
    protected void addFlipperToLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        flipper.setLayoutParams(params);
        addView(flipper);
    }

    /**
     * The first child's id is recorded here. After that, each flip's out-animation start records
     * the child then displayed.
     */
    protected void startFlipper(final SizeInfo sizeInfo, final BannerAdInfo adInfo) {
        try {
            if (flipper != null && flipper.getChildCount() != 0) {
                AdBannerView firstBanner = (AdBannerView) flipper.getChildAt(0);

                if (firstBanner != null) {
                    addImageId(firstBanner.getDto().getImageId());
                }
            }

            setupFlipAnimation(sizeInfo, adInfo);
			flipper.setVisibility(View.VISIBLE);
            flipper.startFlipping();

            // At each flip end, a loaded BaseBannerView stops the rolling. At the last child,
            // rolling stops and a rebuild is scheduled after one ad's share of the interval,
            // computed with integer division. For example, interval 30 with 3 ads gives 10000 ms,
            // and interval 10 with 3 ads gives 3000 ms.
            flipper.getOutAnimation().setAnimationListener(new FlipAnimationListener(adInfo) {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);

                    if (flipper == null || flipper.getChildCount() == 0) {
                        return;
                    }

                    int now = flipper.getDisplayedChild();

                    try {
                        if (flipper.getChildAt(now) instanceof BaseBannerView) {
                            BaseBannerView banner = (BaseBannerView) flipper.getChildAt(now);

                            if (banner != null && banner.isLoaded()) {
                                flipper.stopFlipping();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        InternalLogger.logError(e);
                    }

                    if ((flipper.getChildCount() - 1) == now) {
                        flipper.stopFlipping();
                        if (!reportSuspended) {
                            long interval = adInfo.getInterval() / adInfo.getCount() * 1000;
                            scheduleNextBanner(interval);
                        }
                    }
                }

                @Override
                public void onAnimationStart(
                        Animation animation) {
                    super.onAnimationStart(animation);

                    if (flipper == null || flipper.getChildCount() == 0) {
                        return;
                    }

                    int now = flipper.getDisplayedChild();

                    AdBannerView banner = (AdBannerView) flipper.getChildAt(now);
                    addImageId(banner.getDto().getImageId());
                }

                @Override
                public void onAnimationRepeat(
                        Animation animation) {
                    super.onAnimationRepeat(animation);

                }

            });
        } catch (Exception e) {
        }
    }

    protected void showNextBanner() {
        nextBannerHandler.sendEmptyMessage(0);
    }

    protected void scheduleNextBanner(long delay) {
        nextBannerHandler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * Every message, whatever its content, clears the flipper and rebuilds through initBanner;
     * failures are reported as a failed show.
     */
    private Handler nextBannerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            InternalLogger.logInfo("show next banner");

            try {
                clearViewFlipper();
                initBanner();
            }catch (Exception exception) {
                InternalLogger.logError(exception);

                notifyShowResult(false);
            }catch (Error error) {
                InternalLogger.logError(error);

                notifyShowResult(false);
            }
        }
    };

    /**
     * Drops every pending message and callback on this handler, so no scheduled rebuild survives.
     */
    private void cancelScheduledNext() {
        this.nextBannerHandler.removeMessages(0);
        this.nextBannerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * With no network, nothing changes. If the view is not shown, further rounds are suspended and
     * showStarted stays true. If it is shown, the report is sent with this round's image ids and
     * duration, and the suspension is lifted.
     */
    private void reportShow(AdBannerView banner, long shownMillis) {
        boolean networkConnected = ScreenUtil.isNetworkConnected(context);
        if (!networkConnected) {
            InternalLogger.logInfo("invisible not report");
            return;
        }

        boolean visible = isShown();
        if (!visible) {
            InternalLogger.logInfo("invisible not report");
            reportSuspended = true;
        } else {
            InternalLogger.logInfo("visible report");
            reportSuspended = false;

            adManager.sendShowReport(banner, imageIds, shownMillis);
            showStarted = false;
        }
    }

    /**
     * Keyboard mode uses the default animations; otherwise they are built from the banner size.
     */
    protected AnimationPair createAnimationPair(SizeInfo sizeInfo){
        return keyboardMode ? BannerAnimations.createDefault() : BannerAnimations.createForScreen(context, sizeInfo.getWidth(), sizeInfo.getHeight());
    }

    /**
     * The flip interval is set only when the manager is not loading. Each ad gets interval/count
     * seconds using integer division, and a result of 0 falls back to 5 s. For example, interval 4
     * with 5 ads gives 0, so 5000 ms.
     */
    private void setupFlipAnimation(SizeInfo sizeInfo, BannerAdInfo adInfo){
        AnimationPair animationPair = createAnimationPair(sizeInfo);
        flipper.setInAnimation(animationPair.getInAnimation());
        flipper.setOutAnimation(animationPair.getOutAnimation());

        if (!adManager.isLoading()) {
            int secondsPerAd = adInfo.getInterval() / adInfo.getCount();
            InternalLogger.logDebug("rolling time interval : " + secondsPerAd);

            if (secondsPerAd == 0) {
                flipper.setFlipInterval(5 * 1000);
            } else {
                flipper.setFlipInterval(secondsPerAd * 1000);
            }
        }
    }

    /**
     * At the last child the banner is rebuilt; otherwise the flipper advances one child and
     * resumes rolling.
     */
    public void showNextChild() {
        int childCount = flipper.getChildCount();
        int displayedIndex = flipper.getDisplayedChild();

        if (displayedIndex == childCount - 1) {
            showNextBanner();
        } else {
            displayedIndex = (displayedIndex >= childCount) ? 0 : displayedIndex + 1;

            flipper.setDisplayedChild(displayedIndex);
            flipper.startFlipping();
        }
    }

    /**
     * Falls back to 800x125 when the manager has no bitmap. This view's height is set through its
     * existing layout params, so it needs them already. Phones get a full-width flipper and
     * tablets a horizontally centred one; other device types keep their current params.
     */
    protected SizeInfo prepareBannerSize() {
        int bitmapWidth;
        int bitmapHeight;

        Bitmap bitmap = adManager.getBitmap();
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        } else {
            bitmapWidth = 800;
            bitmapHeight = 125;
        }
        SizeInfo sizeInfo = BannerHelper.createBannerSize(this.context, bitmapWidth, bitmapHeight);
        int deviceType = ScreenUtil.getDeviceType(this.context);

        boolean isPhone = ScreenUtil.isPhoneType(deviceType);
        if (isPhone) {
            this.getLayoutParams().height = sizeInfo.getHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeInfo.getWidth(),  sizeInfo.getHeight());
            flipper.setLayoutParams(params);

        } else {
            boolean isTablet = ScreenUtil.isTabletType(deviceType);
            if (isTablet) {
                this.getLayoutParams().height = sizeInfo.getHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeInfo.getWidth(), sizeInfo.getHeight());
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                flipper.setLayoutParams(params);
            }
        }

        return sizeInfo;
    }

    /**
     * 배너 숨기기
     *
     */
    public void hide() {
        clearViewFlipper();

        this.getLayoutParams().height = 0;
    }

    @Override
    public void loadBanner() {
        try {
            initBanner();
        } catch (Exception exception) {
            InternalLogger.logError(exception);
            notifyShowResult(false);
        } catch (Error error) {
            InternalLogger.logError(error);
            notifyShowResult(false);
        }
    }

    /**
     * Unlike addBannerView, this leaves hasAdView and the flipper's click listener untouched, so
     * initBanner reports success itself and clicks need bindClickListener.
     */
    @Override
    public void addAd(AdBasicDTO dto) {
        AdBannerView view = BannerViewFactory.createBanner(this, dto);
        view.setOnCloseClickListener(closeClickListener);
        view.postAction(new Runnable() {
            @Override
            public void run() {
                showNextBanner();
            }
        });
        flipper.addView(view.getView());
    }

    @Override
    public void addAdWithSize(final AdBasicDTO dto, final SizeInfo sizeInfo) {
        InternalLogger.logInfo("add");
        AdBannerView bannerView = BannerViewFactory.createBanner(this, dto, sizeInfo);

        addBannerView(bannerView);
    }

    /**
     * A null view is ignored; otherwise hasAdView is set, which stops initBanner from reporting
     * success itself. As in addAd, the view's close action ("do not show today") rebuilds the banner.
     */
    protected void addBannerView(final AdBannerView bannerView){
        if (bannerView != null){
            hasAdView = true;
            bannerView.setOnCloseClickListener(closeClickListener);
            bannerView.postAction(new Runnable() {
                @Override
                public void run() {
                    showNextBanner();
                }
            });
            flipper.addView(bannerView.getView());

            flipper.setOnClickListener(flipperClickListener);
        }
    }

    @Override
    public void bindClickListener() {
        flipper.setOnClickListener(flipperClickListener);
    }

    public void setBannerListener(GarriDorBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Any result other than "OK" is reported as a failure. If the check throws, ads are requested
     * anyway.
     */
    public void checkPermissionAndLoad() {
        String result;
        try {
            result = PermissionUtil.checkPermissions(context);
            if (!result.equals("OK")) {
                Log.e("GarriDor", "Permission : " + result + " can not found!");
                notifyShowResult(false);
            } else {
                adManager.requestAd(listener);
            }
        } catch (Exception exception) {
            adManager.requestAd(listener);
        }

    }

    /**
     * Before a reload: drops the shown round and lets show reports and rebuilds run again.
     */
    public void prepareReload() {
        clearViewFlipper();
        reportSuspended = false;
    }

    /**
     * Requests ads; the banner loads them when they arrive. Can be called from any thread.
     */
    public void requestAd() {
        adManager.requestAd(listener);
    }

}
