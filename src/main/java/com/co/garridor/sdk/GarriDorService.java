/*
 * Runs as an unbound background service that reacts to the screen turning on or off. onCreate
 * initializes the SDK and the logger, makes a ScreenEventHandler the shared static listener, and
 * registers a receiver for the two screen broadcasts. The receiver passes those actions to the
 * listener only outside the 8 to 22 o'clock window and ignores every other action. onDestroy
 * unregisters the receiver and clears the static receiver and listener, so the next onCreate
 * builds new ones.
 */
package com.co.garridor.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.co.garridor.sdk.handler.ScreenEventHandler;
import com.co.garridor.sdk.util.Logger;
import com.co.garridor.sdk.util.SdkInitializer;

import java.util.Calendar;

/**
 * 쉘위광고 서비스
 *
 * */
public class GarriDorService extends Service {
    /**
     * 스크린온/오프 리시버
     *
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.init(context);
            String action = intent.getAction();
            Logger.log("action : " + action);

            // 화면이 켜졌거나 꺼졌을 경우만 화면별 처리
            // 나머지 불필요한 신호들은 무시
            if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF)) {
                dispatchScreenAction(context, action);
            }
        }

        /**
         * 스크린 액션별 디스패치합니다.
         *
         */
        private void dispatchScreenAction(Context context, String action) {
            try {

                // 액티브 시간이 아닐 경우만 처리
                if (!isActiveHours()) {
                    if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        screenListener.onScreenOn(context);
                    }
                    else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        screenListener.onScreenOff(context);
                    }
                }
            } catch (Exception e) {
                // An exception thrown by the listener is logged here instead of escaping from
                // onReceive.
                Logger.logError(e);
            }
        }

        /*
         * 현재 시간이 액티브 시간(8시 이상 22시 미만)인지 아닌지 판별합니다.
         * */
        private boolean isActiveHours(){
           // Calendar.getInstance uses the default time zone, so this is the device's local hour,
           // from 0 to 23.
           int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
           return curHour >= 8 && curHour < 22;
        }
    }

    public interface ScreenActionListener {
        void onScreenOn(Context context);
        void onScreenOff(Context context);
    }


    /**
     * Both fields are static and shared by every service instance; the inner receiver reaches
     * screenListener through this static field.
     */
    private static ScreenReceiver screenReceiver     = null;
    private static ScreenActionListener screenListener  = null;
    /**
     * This per-instance flag stops onCreate from registering the receiver twice within one
     * instance.
     */
    private boolean screenRegistered = false;

    @Override
    public IBinder onBind(Intent intent) {
        // 바인딩은 지원하지 않음
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            Logger.log("onCreate Service");

            // AdvertisingIdClient 사용 가능 여부 최초 로드시 확인
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

            // sdk 초기화
            SdkInitializer.initialize(this);
            Logger.init(this);

            // A listener left over from an earlier instance is reused rather than replaced.
            if (screenListener == null) screenListener = new ScreenEventHandler(this);

            if ( !screenRegistered ) registerScreenReceiver();
        }
        catch (Exception e) {
            Logger.logError(e);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No intent handling is done here; the Service default start behaviour applies.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 서비스 종료시
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // If registration never happened, screenReceiver is null and this throws. The empty
            // catch then skips the resets that follow.
            unregisterReceiver(screenReceiver);
            screenRegistered = false;
            screenReceiver = null;
            screenListener = null;
        }
        catch (Exception e) {

        }
    }

    /**
     * 스크린 브로드캐스트 리시버 등록
     *
     */
    private void registerScreenReceiver() {
        Logger.log("registScreenReceiver");

        // The filter covers exactly the two actions the receiver dispatches. Screen on and off
        // broadcasts reach only receivers registered at runtime, like this one.
        final IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenFilter);
        screenRegistered = true;
    }
}
