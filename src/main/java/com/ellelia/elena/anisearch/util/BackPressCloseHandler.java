/*
 * Implements press back twice to exit. The first back press shows a short toast and records the
 * time. A second press within 2000 ms finishes the activity and cancels that toast.
 */
package com.ellelia.elena.anisearch.util;

import android.app.Activity;
import android.widget.Toast;

public class BackPressCloseHandler {
    private long backKeyPressedTime = 0;
    private Toast toast;

    private Activity activity;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        // Because backKeyPressedTime starts at 0, the first press always takes this branch, so
        // toast is set before the other branch can run.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
                showGuide();
        }else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
	            activity.finish();
	            toast.cancel();
	    }
    }

    private void showGuide() {
        toast = Toast.makeText(activity,
                "'뒤로'버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT);
        toast.show();
    }
}
