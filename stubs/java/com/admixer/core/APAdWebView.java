// Stand-in for the AdMixer SDK class com.admixer.core.APAdWebView (outside code): an ad web view
// that remembers whether the user tapped it.
package com.admixer.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class APAdWebView extends WebView {

    private boolean userClicked;

    @SuppressLint("SetJavaScriptEnabled")
    public APAdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initOnTouchListener() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) userClicked = true;
                return false;
            }
        });
    }

    public boolean wasClicked() {
        return userClicked;
    }

    public void resetUserClick() {
        userClicked = false;
    }
}
