/*
 * Holds the SDK's shared static settings: process-wide flags and counters, storage folder names,
 * and the server endpoints. Each endpoint getter reads a base address from preferences through
 * StorageUtils and appends a fixed path. When the stored value is null or empty, it returns a
 * built-in absolute address instead. Three preference keys group the endpoints: gateway, ad
 * content plus shopping, and reporting. buildVideoPlayerHtml returns a self-contained page that
 * embeds the YouTube IFrame player and reports back through a page object named GarriDor.
 */
package com.co.garridor.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.StorageUtils;

public class CommonConfig {

    /**
     * Static and public, so a single value is shared by every caller in the process; it starts as
     * true.
     */
    public static boolean enabled = true;

    public static int count;

    /** Whether DeviceUtils.startAdService may start GarriDorService. */
    public static boolean serviceEnabled = false;

    /** No-ad count; BannerLoader resets it when every banner's images are ready. */
    public static int noAdCount;

    /** Directories under the app's files dir: downloaded ad images, and cache files. */
    public static String storageDirName = "img";
    public static String cacheDirName = "cache";
    
    /**
     * Relative path strings; imgNoMediaPath is the img folder under cacheDirPath plus a .nomedia
     * file, which Android media scanners treat as a sign to skip that folder.
     */
    public static String cacheDirPath = "Android/data/com.shallewad.info/";
    public static String imgNoMediaPath = "Android/data/com.shallewad.info/img/.nomedia";

    /**
     * The stored gateway value is returned whole, unlike the other getters, which treat their
     * stored value as a base and append a path.
     */
    public static String getGatewayUrl(Context context) {
        String url = StorageUtils.getPrefString(context, "key_gateway_url");
        
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            return "http://gateway.adserver.example:10800/2.0/json/gateway";
        }
    }

    public static String getInterstitialInfoUrl(Context context) {
        // The path is appended directly, so a stored base must end in "/": a base ending in "/"
        // gives ".../json/interstitialInfo", while a base without it runs the last segment and
        // "json" together.
        String url = StorageUtils.getPrefString(context, "key_ad_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/interstitialInfo";
        } else {
            return "http://203.0.113.10:9800/json/interstitialInfo";
        }
    }

    /**
     * Uses the same key_ad_url base as the interstitial endpoint, so changing that one preference
     * moves every ad-content endpoint at once.
     */
    public static String getScrollBannerUrl(Context context) {
        String url = StorageUtils.getPrefString(context, "key_ad_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/scrollBanner";
        } else {
            return "http://203.0.113.10:9800/json/scrollBanner";
        }
    }

    public static String getBannerInfoUrl(Context context) {
        String url = StorageUtils.getPrefString(context, "key_ad_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/bannerInfo";
        } else {
            return "http://203.0.113.10:9800/json/bannerInfo";
        }
    }
    
    public static String getShitInfoUrl(Context context) {
        String url = StorageUtils.getPrefString(context, "key_ad_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/shitInfo";
        } else {
            return "http://203.0.113.10:9800/json/shitInfo";
        }
    }

    /** The shopping page ShoppingView shows, served by the ad server. */
    public static String getShoppingUrl(Context context) {
        // Shares key_ad_url with the ad endpoints, but its fallback points to a different host
        // than theirs.
        String url = StorageUtils.getPrefString(context, "key_ad_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "mobilefirst/api/familyapp.jsp";
        } else {
            return "http://m.shop.example/mobilefirst/api/familyapp.jsp";
        }
    }

    public static String getReportClickUrl(Context context) {
        // Every report endpoint reads key_report_url rather than key_ad_url, so reporting can be
        // sent to a separate server.
        String url = StorageUtils.getPrefString(context, "key_report_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/report/click";
        } else {
            return "http://203.0.113.10:9800/json/report/click";
        }
    }

    public static String getReportRequestUrl(Context context) {
        String url = StorageUtils.getPrefString(context, "key_report_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/report/request";
        } else {
            return "http://203.0.113.10:9800/json/report/request";
        }
    }

    public static String getReportInstallUrl(Context context) {
        String url = StorageUtils.getPrefString(context, "key_report_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/report/install";
        } else {
            return "http://203.0.113.10:9800/json/report/install";
        }
    }
    
    public static String getReportShowUrl(Context context) {
        String url = StorageUtils.getPrefString(context, "key_report_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/report/show";
        } else {
            return "http://203.0.113.10:9800/json/report/show";
        }
    }
    
    /**
     * Builds the page by appending fixed HTML and script text, inserting only the escaped id and,
     * when autoPlay is set, a playVideo call.
     */
    public static String buildVideoPlayerHtml(String youtubeId, boolean autoPlay) {
        StringBuilder html = new StringBuilder();

        // If anything throws, the error is logged and whatever has been appended so far is still
        // returned, so the result may be a partial page.
        try {
            // escape the id so it cannot break out of the JavaScript string literal
            String safeId = youtubeId == null ? null
                    : youtubeId.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");

            html.append("<html>");
            html.append("<head>");
            html.append("<script>");
            html.append("var player;");
            // When no element has id iframe_api, the YouTube API loader script is inserted before
            // the first script tag, and the API later calls the global onYouTubeIframeAPIReady.
            // Otherwise that function is called at once, which works because JavaScript hoists
            // function declarations.
            html.append("if(document.getElementById('iframe_api') === null){");
            html.append("var tag = document.createElement('script');");
            html.append("tag.src = \"https://www.youtube.com/iframe_api\";");
            html.append("var firstScriptTag = document.getElementsByTagName('script')[0];");
            html.append("firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);");
            html.append("} else {");
            html.append("onYouTubeIframeAPIReady();");
            html.append("}");
            html.append("function onYouTubeIframeAPIReady() {");
            html.append("player = new YT.Player('player', {");
            html.append("height: '100%',");
            html.append("width: '100%',");
            // A null id concatenates as the text null, so the player is asked for a video with
            // that literal id.
            html.append("videoId: '"+ safeId + "',");
            html.append("playerVars: {");
            // Hides the player controls, related videos and branding, and disables the keyboard,
            // so playback is driven only by the functions defined below.
            html.append("controls : 0,");
            html.append("showinfo : 0,");
            html.append("rel : 0,");
            html.append("modestbranding: 1,");
            html.append("disablekb: 1,");
            html.append("autohide : 1");
            html.append("},");
            html.append("events: {");
            html.append("'onStateChange': onPlayerStateChange,");
            html.append("'onReady': onPlayerReady,");
            html.append("'onError': onError");
            html.append("}");
            html.append("});");
            html.append("}");
            html.append("function onPlayerStateChange(event) {");
            // Forwards the player's numeric state to window.GarriDor, which must be an object
            // exposed to the page, or this call throws inside the player callback.
            html.append("window.GarriDor.stateChange(event.data)");
            html.append("}");
            html.append("function onPlayerReady(event) {");
            // The player is always muted on ready, and it starts playing only when autoPlay was
            // true at build time.
            html.append("if(player) { event.target.mute();");

            if (autoPlay) {
                html.append("event.target.playVideo();");
            }
            html.append("}}");
            html.append("function onError(event) {");
            html.append("console.log(JSON.stringify(event))");
            html.append("}");
            // Reports the current playback time to GarriDor and then pauses. It and the control
            // functions after it are entry points for the host; those controls do nothing while
            // player is still unset.
            html.append("function getPlayTime() {");
            html.append("var time = player.getCurrentTime();");
            html.append("window.GarriDor.checkTime(time);");
            html.append("player.pauseVideo();");
            html.append("}");
            html.append("function setMute() {");
            html.append("if(player) player.mute();");
            html.append("}");
            html.append("function setUnMute() {");
            html.append("if(player) player.unMute();");
            html.append("}");
            html.append("function play() {");
            html.append("if(player) player.playVideo();");
            html.append("}");
            html.append("function pause() {");
            html.append("if(player) player.pauseVideo();");
            html.append("}");
            html.append("</script>");
            html.append("</head>");
            html.append("<body style=\"margin : 0;\">");
            // The div id must match the 'player' id passed to YT.Player, because the API replaces
            // this element with its iframe.
            html.append("<div id='player' style=\"width=100%; height=100%;\">");
            html.append("</div>");
            html.append("</body>");
            html.append("</html>");
        } catch (Exception e) {
            InternalLogger.logError(e);
        }

        return html.toString();
    }
}
