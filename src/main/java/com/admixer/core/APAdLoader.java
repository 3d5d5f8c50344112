/*
 * Requests an ad from the ad server, parses the JSON reply and prepares one ad web view for each
 * HTML snippet in it. startRequest builds a query string from the ad info and device details, then
 * runs a JSON command whose completion arrives in onCommandCompleted. handleRequestAd stores the
 * body, resizes adRect to the returned size and creates web view items, loading the first page's
 * HTML right away. Web view callbacks track each item's status, and once no item is still loading,
 * a single success event with id CID_REQUEST_AD is sent; errors send the same id with a nonzero
 * code. stopRequest cancels the command and discards every web view.
 */
package com.admixer.core;

import android.content.Context;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.admixer.Command;
import com.admixer.Common;
import com.admixer.DisplayUtil;
import com.admixer.JSONCommand;
import com.admixer.Logger;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class APAdLoader extends APSingleEventHandler implements Command.OnCommandCompletedListener {
    /**
     * Body of the last successful reply. It stays null until handleRequestAd or getWebView sets
     * it, so getters that read it fall back to a default or fail before then.
     */
    JSONObject resultData;
    String title;
    Context context;
    APAdInfo adInfo;
    /**
     * adRect must be set before requesting a non-banner ad. getHeight, getWidth and
     * loadHtmlWithWebView read its size, and handleRequestAd overwrites it in place with the
     * server's size. displayFrame is the area that getScaleRatio fits ads into.
     */
    Rect adRect, displayFrame;

    /**
     * startRequest sets this and only stopRequest clears it, so a second startRequest after a
     * finished request returns at once until stopRequest has run.
     */
    boolean isRequesting = false;
    JSONCommand jsonCommand = null;
    String sspAdNet;
    /**
     * Becomes true once the request outcome (success or error) has been reported. After that, page
     * loads no longer trigger checkAllLoaded.
     */
    boolean isEventFired;
    /**
     * Items are kept in page order: index i holds the web view for html_code_{i+1}.
     */
    ArrayList<WebViewItem> webViewItems = new ArrayList<>();

    static final int CID_REQUEST_AD = 1;

    enum ImpType { Band, FrontFull, Half }
    enum WebViewStatus { Init, Loading, Loaded }

    /**
     * status moves from Init (created, nothing loaded) to Loading (HTML handed to the view) to
     * Loaded (finished or failed).
     */
    class WebViewItem {
        APAdWebView	webView;
        WebViewStatus status;
    }

    public class VideoManager {
        @JavascriptInterface public void onReady() {};
        public void onPlay() {};
        public void onPause() {};
        public void onEnd() {};
        public void onClose(String did) {};
        public void onMute() {};
        public void onReach() {};
    }

    public APAdLoader(Context context, APAdInfo adInfo) {
        this.adInfo = adInfo;
        this.context = context;
    }

    public void setAdRect(Rect rect) {
        // The Rect is copied so later changes to the caller's object don't affect this loader.
        adRect = rect == null ? null : new Rect(rect);
    }

    public void setDisplayFrame(Rect rect) {
        displayFrame = rect == null ? null : new Rect(rect);
    }

    public String getTitle() {
        // Any failure, including resultData still being null, falls back to the fixed default
        // title.
        try {
            return resultData.getString("title");
        }
        catch (Throwable t) {
            return "오늘의 추천";
        }
    }

    public int getHeight() {
        // Banner height is a percentage of the display height, with a floor of what PixelFromDP
        // gives for 50. For example, a display height of 1920 with proportion 10 gives 192;
        // proportion 2 gives 38, which is raised to the floor (150 when PixelFromDP scales by 3).
        // Non-banners use adRect's height.
        int height = 0;
        if (adInfo.isBanner) {
            double dpHeight = DisplayUtil.getDisplayHeight(context);
            height = (int)(dpHeight * ((double)adInfo.proportion * 0.01));

            int minHeight = (int) DisplayUtil.PixelFromDP(context,50);
            if (height < minHeight) {
                height = minHeight;
            }
        }else {
            height = adRect.height();
        }
        return height;
    }

    public int getWidth() {
        // Banners span the display width; other shapes need adRect to be set.
        return adInfo.isBanner ? (int)DisplayUtil.getDisplayWidth(context) : adRect.width();
    }

    public void startRequest() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;

        // rtbType 2 only swaps the base URL; everything appended after it is the same for both.
        StringBuilder sb = new StringBuilder(Common.AP_AD_REQUEST_URL);
        if(adInfo.rtbType == 2) // NCPI
        {
            sb = new StringBuilder(Common.AP_AD_NCPI_REQUEST_URL);
        }

        sb.append("?ax_key="+adInfo.appCode);
        // 요청 규격 관련 추가
        sb.append("&platform=" + Common.PLATFORM);
        sb.append("&sdk=" + Common.PLATFORM);

        // adShape codes are "1" banner, "2" interstitial and "3" half; any other value sends no
        // ad_shape.
        if(adInfo.adShape.equals("1")) // 배너
        {
            sb.append("&ad_shape=banner");
        }
        else if(adInfo.adShape.equals("2")) // 전면
        {
            sb.append("&ad_shape=interstitial");
        }
        else if(adInfo.adShape.equals("3")) // 하프
        {
            sb.append("&ad_shape=half");
        }
        sb.append("&device_model=" + Common.getDeviceModel());
        sb.append("&os_version=" + Common.getOSVersion());
        sb.append("&sdk_version=1.4.7");
        sb.append("&module_version=0.624");
        sb.append("&network=" + Common.getNetworkType(context));
        sb.append("&lang=" + Locale.getDefault().getLanguage());

        if(adInfo.adShape.equals("2")) // 전면
        {
            if(adInfo.interstitialAdType.equals(APAdInfo.InterstitialAdType.Basic))
            {
                sb.append("&interstitial_ad_type=basic");
            }
            else
            {
                sb.append("&interstitial_ad_type=popup");
            }
        }
        else if(adInfo.adShape.equals("3")) // 하프
        {
            if(adInfo.halfAdType.equals(APAdInfo.HalfAdType.Basic))
            {
                sb.append("&half_ad_type=basic");
            }
            else
            {
                sb.append("&half_ad_type=popup");
            }
        }

        // Size is sent only for banners with adRect set. A "proportional" bannerHeight sends the
        // computed size converted by DPFromPixel; any other setting sends a fixed 320 by 50.
        if (adRect != null && adInfo.isBanner) {
            if(adInfo.bannerHeight.equals("proportional"))
            {
                int width = getWidth();
                int height = getHeight();

                sb.append("&width=" + DisplayUtil.DPFromPixel(context, width));
                sb.append("&height=" + DisplayUtil.DPFromPixel(context, height));
            }
            else
            {
                sb.append("&width=320");
                sb.append("&height=50");
            }
        }
        // udid is omitted when no advertising id is available, but udid_use is always sent and
        // reflects whether ad tracking is limited.
        String udid = Common.getAndroidAdId(context);
        if (udid != null) {
            sb.append("&udid=" + udid);
        }

        if(Common.getAdIdLimited() == true)
        {
            sb.append("&udid_use=" + "0");
        }
        else
        {
            sb.append("&udid_use=" + "1");
        }
        sb.append("&carrier=" + Common.getCarrier(context));
        sb.append("&pack_name=" + Common.getPacakageName(context));

        jsonCommand = new JSONCommand(context, sb.toString());
        jsonCommand.setOnCommandResult(this);
        jsonCommand.setTag(CID_REQUEST_AD);
        // The start time is stamped just before execute and the end time in onCommandCompleted, so
        // together they bracket the request.
        adInfo.setAdRequestStartTime();
        jsonCommand.execute();
    }

    /**
     * Builds a fixed sample reply in the server's shape (error code, message, and a body with
     * size, imp_type and a single html_code_1 snippet) that matches the current adShape.
     */
    String getTestResult() {

        // 테스트 값
        JSONObject result = new JSONObject();

        try {
            result.put("error_code", 0);
            result.put("error_msg", "OK");

            JSONObject body = new JSONObject();

            body.put("app_key", "your_app_key");

            if(adInfo.adShape.equals("1")) // 배너
            {
                body.put("ads_type", "banner");
            }
            else if(adInfo.adShape.equals("2")) // 전면
            {
                body.put("ads_type", "interstitial");
            }
            else if(adInfo.adShape.equals("3")) // 하프
            {
                body.put("ads_type", "half");
            }

            body.put("ads_id", 1234);  // 광고아이디
            body.put("imp_id", "1234");  // 임프아이디
            body.put("ssp_adnet", "axxx");  // 네트워크
            body.put("width", 300);  // 광고너비
            body.put("height", 250);

            switch (Integer.parseInt(adInfo.adShape)) { // 배너
                case 1:
                    body.put("imp_type", "band");
                    break;
                case 2: // 전면
                    body.put("imp_type", "frontfull");
                    break;
                case 3: // 하프
                    body.put("imp_type", "half");
                    break;
            }

            JSONObject html = new JSONObject();
            html.put("html_code_1", "<div style='width:100%;height:100px;background-color:white;'><a href='tscheme://thost?t=t'>딥링크 테스트</a></div>");

            body.put("html", html);
            result.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Returns at once when no request is running. Otherwise it cancels the command, blanks and
     * detaches every web view, and empties the list. Clearing singleEventListener means no later
     * event reaches the former listener.
     */
    public void stopRequest() {
        if (isRequesting == false) {
            return;
        }

        Logger.writeLog(Logger.LogLevel.Debug, "AdPack Stop Request");

        isRequesting = false;
        if (jsonCommand != null) {
            jsonCommand.cancel();
            jsonCommand = null;
        }
        // Each pass takes the first item out of the list and releases its view, until the list is
        // empty.
        while(webViewItems.size() > 0) {
            WebViewItem item = webViewItems.get(0);
            webViewItems.remove(0);
            item.webView.loadUrl("about:blank");
            item.webView.stopLoading();
            item.webView.setWebViewClient(null);
            item.webView = null;
        }
        Logger.writeLog(Logger.LogLevel.Debug, "Request Stopped");
        singleEventListener = null;
    }

    public JSONObject getResultData() {
        return resultData;
    }

    /**
     * An unknown imp_type, or a missing field, yields FrontFull. resultData must already be set.
     */
    public ImpType getImpType() {
        try {
            String type = resultData.getString("imp_type").toLowerCase();

            if("band".equals(type)) {
                return ImpType.Band;
            }else if("frontfull".equals(type)){
                return ImpType.FrontFull;
            }else if("half".equals(type)) {
                return ImpType.Half;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return ImpType.FrontFull;
    }

    /**
     * Picks the scale that fits the whole ad inside displayFrame while keeping its aspect ratio:
     * an ad wider than the frame is limited by width, otherwise by height. E.g. a 300x250 ad
     * (ratio 1.2) in a 1080x1920 frame (0.5625) gives 1080/300 = 3.6, and a popup interstitial
     * takes 85% of that, 3.06.
     */
    public float getScaleRatio(int adWidth,int adHeight) {
        float scale = 1;
        int frameWidth = displayFrame.width();
        int frameHeight = displayFrame.height();
        float adRatio = (adWidth * 1.f) / (adHeight * 1.f);
        float frameRatio = (frameWidth * 1.f) / (frameHeight * 1.f);

        if (adRatio > frameRatio) { // 비율로 나눔
            scale = (frameWidth * 1.f) / (adWidth * 1.f);
        }else {
            scale = (frameHeight * 1.f) / (adHeight * 1.f);
        }

        if(adInfo.interstitialAdType.equals(APAdInfo.InterstitialAdType.Popup))
        {
            scale = (float)(scale * 0.85);
        }

        return scale;
    }

    /**
     * Returns the page's web view. When loadFirst is true and the view is still Init, it first
     * loads html_code_{page+1} into it. Views already loading or loaded are left alone, so
     * repeated calls don't reload. page must be a valid index.
     */
    public WebView getWebView(int page, boolean loadFirst) {
        WebViewItem item = webViewItems.get(page);

        if (loadFirst && item.status == WebViewStatus.Init) {
            int htmlIndex = page + 1;

            // Re-reads the body from jsonCommand, which stopRequest sets to null, so this needs a
            // request that has not been stopped.
            resultData = jsonCommand.getBody();
            try {
                String html = resultData.getJSONObject("html").getString("html_code_" + htmlIndex);
                loadHtmlWithWebView(item, html);
            }catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return item.webView;
    }

    public int getWebViewCount() {
        return webViewItems.size();
    }

    /**
     * Number of web views loaded for each pager page; every imp type maps to 1.
     */
    public int getPageSize() {
        ImpType type = getImpType();
        switch (type) {
            case Band:
                return 1;
            case FrontFull:
            case Half:
                return 1;
        }

        return 1;
    }

    @Override
    public void onCommandCompleted(Command command) {
        // Only the ad request tag is handled; other commands are ignored.
        int tag = command.getTag();
        if (tag == CID_REQUEST_AD) {
            adInfo.setAdRequestEndTime();
            handleRequestAd();
        }
    }

    /**
     * On success, stores the body and the ssp network and resizes adRect to the reply's width and
     * height when both are positive. It then creates one item for each html_code_N from N=1 upward
     * and loads only the first getPageSize() of them now; the rest stay Init until getWebView
     * loads them. A nonzero error code is passed on with the server's message.
     */
    void handleRequestAd() {
        int errorCode = jsonCommand.getErrorCode();
        if (errorCode == 0) {
            resultData = jsonCommand.getBody();
            try {
                sspAdNet = resultData.getString("ssp_adnet");

                int width =  resultData.getInt("width");
                int height =  resultData.getInt("height");

                if (width > 0 && height > 0) {
                    adRect.set(0, 0, width, height);
                }

                JSONObject htmlTable = resultData.getJSONObject("html");
                int pageSize = getPageSize();
                // The loop has no upper bound and ends only by an exception, normally the
                // JSONException from getString when html_code_{page} is absent.
                for (int page=1;;page++) {
                    String html;
                    html = htmlTable.getString("html_code_" + page);
                    Logger.writeLog(Logger.LogLevel.Debug, "Html" + page + " : " + html);
                    WebViewItem item = createWebViewItem();
                    if (page <= pageSize) {
                        Logger.writeLog(Logger.LogLevel.Debug, "Initial HTML Loading");
                        loadHtmlWithWebView(item, html);
                    }
                }
            } catch (Throwable t) {
                // 더 이상 html_code 항목이 없으면 루프가 여기서 끝남. Any other failure, or no
                // html_code_1 at all, ends the request with an error event.
                if (webViewItems.isEmpty() || !(t instanceof JSONException)) {
                    isEventFired = true;
                    sendSingleEvent(CID_REQUEST_AD, 2, 0, String.valueOf(t));
                }
            }
        }
        else {
            sendSingleEvent(CID_REQUEST_AD, errorCode, 0, jsonCommand.getErrorMsg());
        }
    }

    /**
     * The item is added to webViewItems before the client is attached, so findWebViewItem can
     * locate it from any callback. Each callback switches the item to Loaded once, and later
     * callbacks for that item are ignored.
     */
    WebViewItem createWebViewItem() {
        WebViewItem item = new WebViewItem();
        webViewItems.add(item);

        item.status = WebViewStatus.Init;

        item.webView = new APAdWebView(context);
        item.webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        WebViewItem item = findWebViewItem(view);
                        // Repeat finish callbacks for an already loaded item are ignored, so the
                        // touch listener is set up only once.
                        if (item.status == WebViewStatus.Loaded) {
                            return;
                        }

                        item.status = WebViewStatus.Loaded;
                        item.webView.initOnTouchListener();
                        // Before the outcome is reported, each finished page checks whether every
                        // item is done. Afterwards, non-banner pages that finish loading run the
                        // beacon script instead.
                        if (isEventFired == false) {
                            checkAllLoaded();
                        }
                        else if (adInfo.isBanner == false) {
                            sendBeacon(view);

                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        WebViewItem item = findWebViewItem(view);
                        if (item.status == WebViewStatus.Loaded) {
                            return;
                        }

                        item.status = WebViewStatus.Loaded;
                        // Only the first error, and only if success was not already reported,
                        // produces an event, with code 2.
                        if (isEventFired == false) {
                            isEventFired = true;
                            sendSingleEvent(CID_REQUEST_AD, 2, 0, "WebView Error");
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        APAdWebView adView = (APAdWebView)view;
                        // A navigation that follows a user click is blocked and reported as event
                        // 2 with the target URL. The click flag is then reset, so the next
                        // navigation without a click loads normally.
                        if (adView.wasClicked()) {
                            sendSingleEvent(2, 0, 0, url);
                            adView.resetUserClick();
                            return true;
                        }
                        return false;
                    }
                }
        );


        return item;
    }

    void sendBeacon(WebView view) {
        // Runs the page's Nas.setSendBeacon function through a javascript: URL in the given view.
        String beacon = "javascript:Nas.setSendBeacon()";
        view.loadUrl(beacon);
    }

    /**
     * For non-banner ads, a script defining Device.width and Device.height is put in front of the
     * HTML. It holds adRect's size scaled by getScaleRatio and converted by DPFromPixel; e.g.
     * 300x250 at scale 3.6 gives 1080x900 before the conversion. Banners get the HTML unchanged.
     */
    void loadHtmlWithWebView(WebViewItem item, String html) {
        Logger.writeLog(Logger.LogLevel.Debug, html);
        String insertHtml = html;

        // 전면인 경우
        if (adInfo.isBanner == false) {
            int width = adRect.width();
            int height = adRect.height();
            float ratio = getScaleRatio(width, height);
            insertHtml = "<script type=\"text/javascript\">Device = {}; Device.width = " + DisplayUtil.DPFromPixel(context, (int) (width * ratio)) + ";Device.height = " + DisplayUtil.DPFromPixel(context, (int) (height * ratio)) + ";</script>" + html;
        }

        // Status is set to Loading before the load starts, so checkAllLoaded waits for this view.
        item.status = WebViewStatus.Loading;
        item.webView.loadDataWithBaseURL("http://localhost", insertHtml, "text/html", "utf-8", null);
    }

    /**
     * Matches by reference and returns null when the view is no longer in the list.
     */
    WebViewItem findWebViewItem(WebView view) {
        for (int i=0;i<webViewItems.size();i++) {
            WebViewItem item = webViewItems.get(i);
            if (item.webView == view) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only items still Loading hold back success; Init items that were never loaded don't count,
     * so success fires once the pages loaded up front have finished. The flag is set before the
     * event is sent.
     */
    void checkAllLoaded() {
        int size = webViewItems.size();
        boolean isAllLoaded = true;
        for (int i=0;i<size;i++) {
            WebViewItem item = webViewItems.get(i);
            if (item.status == WebViewStatus.Loading) {
                isAllLoaded = false;
                break;
            }
        }
        if (isAllLoaded) {
            isEventFired = true;
            sendSingleEvent(CID_REQUEST_AD, 0);
        }
    }
}
