/*
 * Banner whose "notShow" action first replaces the button row with a centred TextView, then
 * reports, saves and closes as the base view does; other actions go to the base view. Its listener
 * hears each time the window gains focus.
 */
package com.co.garridor.sdk.banner.view.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.InternalLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotShowBannerView extends BaseBannerView {

    private WindowFocusListener focusListener;

    public NotShowBannerView(Context context, AdBasicDTO dto, WindowFocusListener listener) {
        super(context, dto);
        focusListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && focusListener != null) focusListener.onWindowFocused();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void handleAction(String uriType) {
        if (uriType.equals("notShow")) {
            String idx = String.valueOf(this.adData.getId());
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date());
            String strDate = new SimpleDateFormat("yyyyMMdd").format(instance.getTime());
            InternalLogger.logDebug("notShow id : " + idx);
            InternalLogger.logDebug("notShow strDate : " + strDate);

            // The TextView gets no text here and fills the whole layer, so the buttons vanish
            // before the close callback runs.
            this.buttonContainer.removeAllViews();
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.buttonContainer.addView(textView, layoutParams);

            webView.loadUrl("javascript:sendReport();");
            // Same date format and preference entry as the base view, so both views share one
            // not-show record.
            saveNotShowEntry(idx, strDate);
            this.closeCallback.run();
        } else {
            super.handleAction(uriType);
        }
    }

    /**
     * Called on each gain of window focus, before the base handling runs.
     */
    public interface WindowFocusListener {
        void onWindowFocused();
    }

}
