/*
 * Supplies a ViewPager with pages taken from a fixed array of pre-built ImageViews, so the page
 * count is the array length. instantiateItem adds either the image itself or a centred wrapper
 * around it to the pager and returns that same view as the page key. isViewFromObject compares by
 * identity, so the key must be the exact view that was added. The constructor taking a Bitmap
 * array only turns wrapping on.
 */
package com.co.garridor.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.util.ScreenUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ImageView[] images;
    private boolean wrapInLayout = false;

    public ImagePagerAdapter(Context context, ImageView[] images) {
        this.context = context;
        this.images = images;
    }

    public ImagePagerAdapter(Context context, ImageView[] images, Bitmap[] bitmap) {
        this.wrapInLayout = true;
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(View pager, int i) {

        boolean isSamsung = false;
        View view = null;

        // major is parsed from a fixed string, so this check depends only on the SDK level: it is
        // true on Lollipop and later.
        int major = Integer.parseInt("12");

        if(major >= 8 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            isSamsung = true;
        }

        // GIF views are always added unwrapped, and other images are wrapped only when the
        // wrapping constructor was used.
        if(wrapInLayout && isSamsung && !(images[i] instanceof GifImageView)) {
            view = createWrappedLayout(i);
        }

        // createWrappedLayout returns null on any exception, and in that case the bare image is
        // used.
        if(view == null) {
            view = images[i];
        }

        ((ViewPager)pager).addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(View pager, int i, Object view) {
        // The wrapper must release the image, because a View can have only one parent; without
        // this, wrapping the same image again later would fail.
        if(view instanceof RelativeLayout) {
            ((RelativeLayout)view).removeAllViews();
        }

        ((ViewPager)pager).removeView((View) view);
    }

    /**
     * Sizes the image as the screen minus 50dp of width and 100dp of height, centred over a
     * full-size transparent view. For example, a 1080x1920 screen at density 3 gives 1080-150 by
     * 1920-300, which is 930x1620.
     */
    private RelativeLayout createWrappedLayout(int i) {

        try {
            RelativeLayout wrappedLayout = new RelativeLayout(context);

            int bottomMargin = ScreenUtil.dpToPx(context, 100);
            int rightMargin = ScreenUtil.dpToPx(context, 50);
            int imageViewHeight = ScreenUtil.getScreenHeight(context) - bottomMargin;
            int imageViewWidth= ScreenUtil.getScreenWidth(context) - rightMargin;

            RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(imageViewWidth, imageViewHeight);

            imageLp.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            bgLp.addRule(RelativeLayout.CENTER_IN_PARENT);

            ImageView bgView = new ImageView(context);

            bgView.setBackgroundColor(Color.TRANSPARENT);
            bgView.setAlpha(0.5F);

            wrappedLayout.addView(bgView, bgLp);
            wrappedLayout.addView(images[i], imageLp);

            return wrappedLayout;
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
