/*
 * Shows a banner ad inside this container view by building an inner banner view and attaching it
 * to itself. Each constructor initializes the SDK and the logger with the application context. It
 * then posts the creation of the inner banner and the attachBanner call to the main looper, so the
 * child is added only after the constructor has returned. Detaching from a window removes every
 * child and drops both the listener and the inner banner.
 */
package com.co.garridor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.co.garridor.sdk.common.BaseGarriDorBanner;
import com.co.garridor.sdk.util.SdkInitializer;
import com.co.garridor.sdk.util.Logger;

/*
* 쉘위 배너광고 뷰.
* */
public class GarriDorBanner extends com.co.garridor.sdk.common.BaseGarriDorBanner {
    public GarriDorBanner(Context context) {
        this(context, null, 0);
    }

    public GarriDorBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriDorBanner(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The application context, not the caller's context, is what reaches the SDK, the logger
        // and the inner banner.
        final Context appContext = context.getApplicationContext();
        SdkInitializer.initialize(appContext);
        Logger.init(appContext);
        // Until this posted task runs, bannerView is still null, so code that reads it right after
        // construction will see null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bannerView = new com.co.garridor.sdk.banner.GarriDorBanner(appContext);
                attachBanner();
            }
        });

    }

    /*
     * 키보드 엑스버튼이 눌렸는지 확인하기 위한 리스너를 받는 생성자.
     * */
    public GarriDorBanner(final Context context, final GarriDorKeyboardListener listener) {
        super(context);
        final Context appContext = context.getApplicationContext();
        SdkInitializer.initialize(appContext);
        Logger.init(appContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The keyboard listener goes straight to the inner banner, which is what reports
                // X-button clicks.
                bannerView = new com.co.garridor.sdk.banner.GarriDorBanner(appContext, listener);
                attachBanner();
            }
        });
    }

    /*
     * Called when this view is attached to a window.
     * */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /*
     * Called when this view is detached from a window.
     * */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once these are cleared, the view shows no ad if it is attached again, unless bannerView
        // is assigned again.
        removeAllViews();
        bannerListener = null;
        bannerView = null;
    }

    /*
     * 키보드 화면의 X가 눌린 것을 인식하기 위한 리스너.
     * */
    public interface GarriDorKeyboardListener {
        void onClickXBtn();
    }

    /*
     * 광고 로드 성공과 실패를 알려주는 리스너.
     * */
    public interface GarriDorBannerListener {
        void onShowBannerResult(boolean showResult);
    }

}
