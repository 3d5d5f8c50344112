/*
 * Collects static helpers for views and formatting: visibility toggles for best-post and user-type
 * icons, pressed-state drawable and text-color selectors, a toast wrapper, a relative-time label
 * builder, a setup for the default HTTPS socket factory, and a mapping from genre code to color.
 * The methods share no state beyond constants.
 */
package com.ellelia.elena.anisearch.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ellelia.elena.anisearch.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class CompUtil {


    public static final int PGM_TYPE_DEFAULT = 0;
    public static final int PGM_TYPE_DRAMA = 100;
    public static final int PGM_TYPE_ENTER = 101;
    public static final int PGM_TYPE_INFO = 102;
    public static final int PGM_TYPE_SPORT = 103;

    private static final int ICON_NEWS = 401;
    private static final int ICON_A = 501;
    private static final int ICON_B = 502;
    private static final int ICON_C = 503;
    private static final int ICON_URL = 1000;
    public static final int NONE = 0;
    private static final int Q_NORMAL = 100;
    private static final int Q_FASSION = 101;
    private static final int Q_PRODUCT = 102;
    private static final int Q_MUSIC = 103;
    private static final int Q_PLACE = 104;
    private static final int Q_PEOPLE = 105;

    private static class TIME_MAXIMUM {
        public static final int SEC = 60;
        public static final int MIN = 60;
        public static final int HOUR = 24;
        public static final int DAY = 30;
        public static final int MONTH = 12;
    }


    public static final int FEED_TYPE_TEXT = 10;
    public static final int FEED_TYPE_IMAGE = 11;
    public static final int FEED_TYPE_MOV = 12;

    public static final int FEED_TYPE_PTS = 501;
    public static final int FEED_TYPE_NORMAL = 502;



    /**
     * Only the exact text "Y" shows the view. Null or any other text hides it with GONE, which
     * also frees its layout space.
     */
    public static void setBestPost(String is_best, ImageView imageview_best) {
        if (is_best != null && is_best.equals("Y")) {
            imageview_best.setVisibility(View.VISIBLE);
        } else {
            imageview_best.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the icon only when mbrPicTp equals ICON_A (501). Any other value, including the 1 to 3
     * listed in the models, hides it.
     */
    public static void setUserType(int mbrPicTp, ImageView imageview) {
        if (mbrPicTp == ICON_A) {
            imageview.setVisibility(View.VISIBLE);
        } else {
            imageview.setVisibility(View.GONE);
        }
    }

    /**
     * setSelector
     */

    public static void setSelector(Context mContext, View v, int normal, int press) {
        // The pressed state is added first because a StateListDrawable uses the first state set
        // that matches. The empty set matches every state, so adding it first would hide the
        // pressed drawable.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, mContext.getResources().getDrawable(press));
        bg.addState(new int[]{}, mContext.getResources().getDrawable(normal));
        v.setBackgroundDrawable(bg);
    }

    public static void setTextColorSelector(Context mContext, TextView v, int normal_id, int press_id) {
        // The same first-match rule applies here: the pressed row must come before the empty
        // default row, and the colors array lines up with states index by index.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{}, // default
        };
        int[] colors = new int[]{
                mContext.getResources().getColor(press_id),
                mContext.getResources().getColor(normal_id)
        };
        ColorStateList myList = new ColorStateList(states, colors);

        v.setTextColor(myList);
    }

    /**
     * setBGColorSelector
     *
     */

    public static void setBGColorSelector(Context mContext, TextView v, int res) {
        v.setBackgroundResource(res);
    }

    /**
     * setProgramIcon
     *
     */

    public static void setProgramIcon(ImageView iv, int type) {
    }

    /**
     * setQuestionType
     *
     */

    public static void setQuestionType(int quesType, ImageView iv_quesType) {
    }

    public static void setUserIcon(Context mContext, int type, String url, NetworkImageView networkimageview) {
    }


    /**
     * Any exception from building or showing the toast is caught and logged instead of reaching
     * the caller.
     */
    public static void showToast(Context mContext, String text) {
        try {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d("KIDSTIME_DEBUG", e.getStackTrace().toString());
        }
    }


    public static String calculateTime(Date date) {
        long curTime = System.currentTimeMillis();
        long regTime = date.getTime();
        // The difference is in whole seconds. A date in the future gives a negative value, which
        // is clamped to 0 below so it reads as just now.
        long diffTime = (curTime - regTime) / 1000;

        String msg = null;

        if (diffTime < 0)
            diffTime = 0;

        // Each else-if divides diffTime in place with integer division, so the unit grows step by
        // step. For example, 3700 s fails the 60 s test and becomes 61 minutes, then fails the
        // 60-minute test and becomes 1 hour, which is under 24 and yields the hour label. A month
        // counts as 30 days, so 45 days gives 1 month.
        if (diffTime < TIME_MAXIMUM.SEC) {
            // sec
            msg = "방금 전";
        } else if ((diffTime /= TIME_MAXIMUM.SEC) < TIME_MAXIMUM.MIN) {
            // min
            System.out.println(diffTime);
            msg = diffTime + "분 전";
        } else if ((diffTime /= TIME_MAXIMUM.MIN) < TIME_MAXIMUM.HOUR) {
            // hour
            msg = (diffTime) + "시간 전";
        } else if ((diffTime /= TIME_MAXIMUM.HOUR) < TIME_MAXIMUM.DAY) {
            // day
            msg = (diffTime) + "일 전";
        } else if ((diffTime /= TIME_MAXIMUM.DAY) < TIME_MAXIMUM.MONTH) {
            // month
            msg = (diffTime) + "달 전";
        } else {
            // Reached at 360 days or more (12 months of 30 days), where an absolute year-month-day
            // date in the default locale replaces the relative label.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 M월 d일");
            msg = sdf.format(date);
        }
        return msg;
    }


    public static void handleSSLHandshake() {
        try {
            // Installs a new process-wide default factory for HttpsURLConnection, so each later
            // connection that sets no factory of its own uses it. Any exception is swallowed, and
            // if it happens before the set call the previous default stays.
            SSLContext sc = SSLContext.getInstance("SSL");

            // null trust managers: the platform's default certificate checks apply
            sc.init(null, null, new java.security.SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception ignored) {
        }
    }

    public static int setPgmBgRes(int pgmGenrCd) {

        // Default color for genre code 0 and for any code the switch does not match.
        int res = R.color.color_76bed9;

        if ( pgmGenrCd != PGM_TYPE_DEFAULT ) {
            switch (pgmGenrCd) {
                case PGM_TYPE_DRAMA:
                    res = R.color.color_77c582;
                    break;

                case PGM_TYPE_ENTER:
                    res = R.color.color_main;

                    break;

                case PGM_TYPE_INFO:
                    res = R.color.color_9a8ab6;
                    break;

                case PGM_TYPE_SPORT:
                    res = R.color.color_e1788e;
                    break;
            }
        }
        return res;
    }
}
