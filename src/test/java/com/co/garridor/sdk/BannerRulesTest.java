/*
 * Checks AdJsonParser.parseBanner and AdEventTracker directly, with no server involved. It covers
 * how a bannerInfo answer maps onto BannerDTO and BannerBasicDTO, and how eligibility follows
 * frequency limits, frequency resets and target apps. The ad helper wraps the fields under test
 * into a one-banner answer with a fixed showTime, id, type, viewType and a single image, so each
 * test spells out only what it checks. AdEventTracker is a singleton shared by every test here,
 * and the two frequency tests use different campaign_idx values (7 and 8).
 */
package com.co.garridor.sdk;

import android.app.Application;

import com.co.garridor.sdk.banner.model.dto.BannerBasicDTO;
import com.co.garridor.sdk.banner.model.dto.BannerResponse;
import com.co.garridor.sdk.model.BannerDTO;
import com.co.garridor.sdk.parser.AdJsonParser;
import com.co.garridor.sdk.util.AdEventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the banner jobs rest on: the bannerInfo parser, eligibility and frequency. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void parserReadsTheBannerAnswer() {
        // The JSON sends viewType 0, isShowXbtn 1, useRightBtn 2 and frequency_term 2. The
        // assertions below show how the parser turns each of these into the model's values.
        BannerResponse response = AdJsonParser.parseBanner("{\"ps\":\"1\",\"pl\":[],\"token\":\"t\",\"integration\":{\"status\":\"on\"},"
                + "\"banners\":[{\"showTime\":10,\"orderBy\":1,\"id\":5,\"type\":1,\"viewType\":0,\"url\":\"http://h/x?a=1&amp;b=2\","
                + "\"isShowXbtn\":1,\"useRightBtn\":2,\"frequency_term\":2,\"bannerItem\":[{\"imageId\":51,\"image\":\"http://h/a.png\","
                + "\"checkSum\":\"c1\"},{\"imageId\":52,\"image\":\"http://h/b.png\",\"checkSum\":\"c2\"}]}]}");
        assertTrue(response.isSuccess());
        BannerDTO banner = response.getBannerList().get(0);
        BannerBasicDTO ad = banner.getBannerBasicModel();
        assertEquals(10, banner.getShowTime());
        assertEquals(5, ad.getId());
        // A viewType of 0 in the answer is read back as 1.
        assertEquals(1, ad.getViewType());
        // The "&amp;" in the URL is decoded to "&".
        assertEquals("http://h/x?a=1&b=2", ad.getUrl());
        // an escaped entity is decoded once
        assertEquals("http://h/x?q=&lt;", ad("\"url\":\"http://h/x?q=&amp;lt;\"").getUrl());
        assertTrue(ad.isUseXBtn());
        assertFalse(ad.isUseRightBtn());
        // A frequency_term of 2 is read back as 48.
        assertEquals(48, ad.getFrequencyTerm());
        assertEquals(52, ad.getImageList().get(1).getImageId());
        assertEquals("c2", ad.getImageList().get(1).getImgCheckSum());
        // no ad: an empty or missing list
        assertFalse(AdJsonParser.parseBanner("{\"banners\":[]}").isSuccess());
        assertFalse(AdJsonParser.parseBanner("{}").isSuccess());
    }

    @Test
    public void frequencyCountsItsTypeUpToTheLimit() {
        // The limit is 2 "view" events within 24 hours for campaign 7.
        BannerBasicDTO ad = ad("\"frequency\":2,\"frequency_type\":\"view\",\"frequency_time\":24,\"campaign_idx\":7");
        AdEventTracker tracker = AdEventTracker.getInstance();
        assertTrue(tracker.isAdEligible(app, ad));
        // A click does not count toward a "view" limit, so after one click and one view the ad is
        // still eligible. The second view reaches 2 and ends eligibility.
        tracker.incrementFrequency(app, ad, "click");
        tracker.incrementFrequency(app, ad, "view");
        assertTrue(tracker.isAdEligible(app, ad));
        tracker.incrementFrequency(app, ad, "view");
        assertFalse(tracker.isAdEligible(app, ad));
    }

    @Test
    public void aFrequencyVersionBeyondTheIntRangeResetsTheCountOnce() {
        AdEventTracker tracker = AdEventTracker.getInstance();
        // The same campaign 8 is run twice, first with version 1 and then with 3000000000, which
        // is above the int maximum of 2147483647. Each pass starts eligible, so the new version
        // reset the count. Each pass also ends ineligible after one view, so the reset did not
        // repeat on the next check.
        for (String version : new String[] {"1", "3000000000"}) {
            BannerBasicDTO ad = ad("\"frequency\":1,\"frequency_type\":\"view\",\"frequency_time\":24,\"campaign_idx\":8,"
                    + "\"frequency_reset\":\"Y\",\"frequency_version\":" + version);
            assertTrue(tracker.isAdEligible(app, ad));
            tracker.incrementFrequency(app, ad, "view");
            assertFalse(tracker.isAdEligible(app, ad));
        }
    }

    @Test
    public void eligibilityFollowsTheTargetedApps() {
        AdEventTracker tracker = AdEventTracker.getInstance();
        // An ad whose target package is not installed is not eligible when logicalTypeExist is 1.
        assertFalse(tracker.isAdEligible(app, ad("\"targetAppPackageName\":\"com.example.absent\",\"logicalTypeExist\":1")));
        // install type: an ad for an installed app is not shown, unless it runs the app
        assertFalse(tracker.isAdEligible(app, ad("\"packageName\":\"" + app.getPackageName() + "\"")));
        // The app's own package is installed, so the ad only becomes eligible when ignoreAppExist
        // is 1.
        assertTrue(tracker.isAdEligible(app, ad("\"packageName\":\"" + app.getPackageName() + "\",\"ignoreAppExist\":1")));
    }

    /**
     * Fills in showTime 5, id 9, type 1, viewType 1 and image 91 around the given fields, and
     * returns the model of the first banner.
     */
    private static BannerBasicDTO ad(String fields) {
        return AdJsonParser.parseBanner("{\"banners\":[{\"showTime\":5,\"id\":9,\"type\":1,\"viewType\":1," + fields
                + ",\"bannerItem\":[{\"imageId\":91,\"image\":\"http://h/a.png\",\"checkSum\":\"c\"}]}]}").getBannerList().get(0).getBannerBasicModel();
    }
}
