// Stand-in for the Adlib ad SDK's banner container: a plain layout the (absent) banners would fill.
package com.mocoplex.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdlibAdViewContainer extends RelativeLayout {
    public AdlibAdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
