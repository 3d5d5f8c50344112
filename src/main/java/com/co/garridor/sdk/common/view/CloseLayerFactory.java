package com.co.garridor.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The layer of ad buttons (not show, info, close) that an ad view swaps with its image. It starts
 * hidden.
 */
public class CloseLayerFactory {

    public static RelativeLayout createLayer(Context context) {
        RelativeLayout layer = new RelativeLayout(context);
        layer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layer.setGravity(Gravity.CENTER);
        // Opaque, so the image beneath does not show through once the layer is visible.
        layer.setBackgroundColor(Color.WHITE);
        // GONE rather than INVISIBLE, so the hidden layer takes no space.
        layer.setVisibility(View.GONE);
        return layer;
    }
}
