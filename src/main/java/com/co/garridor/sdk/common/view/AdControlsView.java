/*
 * Builds the views for a video ad's controls from the context and the pixel sizes given at
 * construction. The three overlay builders each wrap a caller-supplied ImageView in a new
 * RelativeLayout and pin it with two layout rules. The info row reads the ad and the click
 * listener only at the moment it is built. Both must therefore be set before createInfoLayout is
 * called; setting them later does not change a row that already exists.
 */
package com.co.garridor.sdk.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.ImageCache;
import com.co.garridor.sdk.util.ScreenUtil;

/**
 * Builds the controls of a video ad: the overlays holding the volume, play and close buttons, and
 * the info row under the video (icon, title, description and a "more" button tagged "more").
 */
public class AdControlsView {

    private final Context context;
    private final int iconSize;
    private final int descSize;
    private AdBasicDTO adData;
    private View.OnClickListener clickListener;

    public AdControlsView(Context context) {
        // The defaults are an 88 dp icon and a 100 dp wide button, converted to pixels for this
        // context.
        this(context, ScreenUtil.dpToPx(context, 88), ScreenUtil.dpToPx(context, 100));
    }

    /** Sizes in pixels: the icon's side and the width of the "more" button. */
    public AdControlsView(Context context, int iconSize, int descSize) {
        this.context = context;
        this.iconSize = iconSize;
        this.descSize = descSize;
    }

    public void setAdData(AdBasicDTO adData) {
        this.adData = adData;
    }

    /** Receives the "more" button's clicks. */
    public void setButtonClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public RelativeLayout createVolumeLayout(ImageView button) {
        return wrap(button, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    public RelativeLayout createPlayLayout(ImageView button) {
        // CENTER_IN_PARENT is passed as both rules. Adding the same rule twice just sets it again,
        // so the button stays centred.
        return wrap(button, RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
    }

    public RelativeLayout createCloseLayout(ImageView button) {
        return wrap(button, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
    }

    /** The info row, height pixels high with the given margin around its content. */
    public LinearLayout createInfoLayout(int height, int margin) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // The padding is horizontal only. Vertical centring comes from the gravity inside the
        // fixed height.
        layout.setPadding(margin, 0, margin, 0);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // With no ad, or no icon image, the icon stays blank but still takes up iconSize by
        // iconSize.
        if (adData != null && adData.getIconImage() != null) {
            Bitmap bitmap = new ImageCache(context).getBitmap(adData.getIconImage().getImage());
            // A null bitmap leaves the icon blank instead of failing.
            if (bitmap != null) icon.setImageBitmap(bitmap);
        }
        layout.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(margin, 0, margin, 0);
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView description = new TextView(context);
        description.setTextColor(Color.DKGRAY);
        if (adData != null) {
            // The dialog title is preferred, and an empty one falls back to the app name.
            // getDialogTitle must not return null here, because length() is called on it.
            title.setText(adData.getDialogTitle().length() > 0 ? adData.getDialogTitle() : adData.getAppName());
            description.setText(adData.getDescription());
        }
        texts.addView(title);
        texts.addView(description);
        // A zero width with weight 1 lets the text column take whatever width the icon and the
        // button leave.
        layout.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        Button more = new Button(context);
        more.setText("더보기");
        // The tag lets a listener shared by several views tell this button apart.
        more.setTag("more");
        more.setOnClickListener(clickListener);
        layout.addView(more, new LinearLayout.LayoutParams(descSize, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private RelativeLayout wrap(ImageView button, int horizontalRule, int verticalRule) {
        int size = ScreenUtil.dpToPx(context, 33);
        int margin = ScreenUtil.dpToPx(context, 5);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(horizontalRule);
        // Two rules place the button; for example, ALIGN_PARENT_RIGHT with ALIGN_PARENT_TOP puts
        // the close button in the top right corner of its layout.
        params.addRule(verticalRule);
        params.setMargins(margin, margin, margin, margin);
        RelativeLayout layout = new RelativeLayout(context);
        // The button is added to a new layout here, so it must not already have a parent, or
        // addView throws.
        layout.addView(button, params);
        return layout;
    }
}
