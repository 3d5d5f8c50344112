/*
 * Builds a vertical LinearLayout holding the library's banner, full width with its content's
 * height, above a TextView. It logs the banner listener's result under the BannerExample tag,
 * which BannerExample reads back through ShadowLog.
 */
package com.co.garridor.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.co.garridor.sdk.GarriDorBanner;

/** A host app's screen with the library's banner at the top (README: "Ad library example"). */
public class BannerExampleActivity extends Activity {
    /**
     * Package-private so the test in the same package can search it for the banner's views.
     */
    GarriDorBanner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        banner = new GarriDorBanner(this);
        banner.setBannerListener(new GarriDorBanner.GarriDorBannerListener() {
            @Override
            public void onShowBannerResult(boolean shown) {
                Log.i("BannerExample", "banner shown: " + shown);
            }
        });
        screen.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(this);
        text.setText("The host app's own content");
        screen.addView(text);
        setContentView(screen);
    }
}
