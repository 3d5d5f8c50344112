/*
 * Builds the view animations used by banners: each static factory returns a new AnimationSet that
 * pairs a fade with a slide or a scale. createDefault and createForScreen wrap an entering set and
 * a leaving set in an AnimationPair. createForScreen picks its pair with a random draw, and falls
 * back to the slide-in-from-right and bounce-out pair if anything throws. Only the scale pair
 * needs a size, which is measured from the display when the caller passes zero. Translations use
 * RELATIVE_TO_PARENT fractions, so 1 means one full parent width or height.
 */
package com.co.garridor.sdk.banner.view.animation;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.co.garridor.sdk.banner.model.dto.SizeInfo;
import com.co.garridor.sdk.util.DeviceUtils;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.ScreenUtil;

public class BannerAnimations extends Animation {

    /**
     * Fixed pair with no randomness, the same one that createForScreen uses for draws 0 and 2 and
     * as its fallback.
     */
    public static AnimationPair createDefault() {
        AnimationPair animationPair = new AnimationPair();
        animationPair.setInAnimation(createSlideInFromRight(300));
        animationPair.setOutAnimation(createBounceOut(300));
        return animationPair;
    }

    public static AnimationPair createForScreen(Context context, int width, int height) {
        AnimationPair animationPair = new AnimationPair();
        try {
            // Pick one of the in/out transitions at random
            int randInt = DeviceUtils.randomInt(0, 3);
            // Draws 0 and 2 build the same pair; a value outside 0 to 3 matches no branch and sets
            // neither animation.
            if (randInt == 0) {
                animationPair.setInAnimation(createSlideInFromRight(300));
                animationPair.setOutAnimation(createBounceOut(300));
            } else if (randInt == 1) {
                animationPair.setInAnimation(createSlideInFromBottom(300));
                animationPair.setOutAnimation(createSlideOutToTop(300));
            } else if (randInt == 2) {
                animationPair.setInAnimation(createSlideInFromRight(300));
                animationPair.setOutAnimation(createBounceOut(300));
            } else if (randInt == 3) {
                // A zero in either dimension replaces both with measured values, so a caller
                // passing 300 by 0 gets the screen width by 50dp, not 300.
                if (width == 0 || height == 0) {
                    SizeInfo screenSize = measureScreen(context);
                    width = screenSize.getWidth();
                    height = screenSize.getHeight();
                }
                animationPair.setInAnimation(createScaleFade(1, 300, width, height));
                animationPair.setOutAnimation(createScaleFade(2, 300, width, height));
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
            animationPair.setInAnimation(createSlideInFromRight(300));
            animationPair.setOutAnimation(createBounceOut(300));
        }
        return animationPair;
    }

    /**
     * Returns the display width in pixels but a fixed 50dp height, not the screen height. Failures
     * are ignored, and the SizeInfo keeps whatever fields were set before the failure.
     */
    private static SizeInfo measureScreen(Context context) {
        SizeInfo sizeInfo = new SizeInfo();
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = ScreenUtil.dpToPx(context, 50);
            sizeInfo.setWidth(widthPixels);
            sizeInfo.setHeight(heightPixels);
        } catch (Exception ignored) {
        }
        return sizeInfo;
    }

    public static AnimationSet createSlideInFromRight(int durationInMillis) {
        // false lets each child keep its own interpolator; the slide runs from one parent width to
        // the right (1f) to rest (0f) while alpha rises from 0 to 1.
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f);
        slide.setDuration(durationInMillis);
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(durationInMillis);
        animationSet.addAnimation(fade);
        animationSet.addAnimation(slide);
        return animationSet;
    }

    public static AnimationSet createSlideOutToRight(int durationInMillis) {
        // Mirror of createSlideInFromRight: from rest to one parent width right while fading out.
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f);
        slide.setDuration(durationInMillis);
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(durationInMillis);
        animationSet.addAnimation(fade);
        animationSet.addAnimation(slide);
        return animationSet;
    }

    public static AnimationSet createBounceOut(int durationInMillis) {
        // true makes the set's BounceInterpolator drive both the leftward slide to -1, a full
        // parent width, and the fade.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new BounceInterpolator());
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f);
        slide.setDuration(durationInMillis);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(durationInMillis);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(slide);
        return animationSet;
    }

    public static AnimationSet createSlideInFromBottom(int durationInMillis) {
        // Starts one parent height below and accelerates into place while fading in; the set does
        // not share interpolators, so AccelerateInterpolator affects only the slide.
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                1f, Animation.RELATIVE_TO_PARENT, 0f);
        slide.setDuration(durationInMillis);
        slide.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(durationInMillis);
        animationSet.addAnimation(slide);
        animationSet.addAnimation(fade);
        return animationSet;
    }

    public static AnimationSet createSlideOutToTop(int durationInMillis) {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, -1f);
        slide.setDuration(durationInMillis);
        slide.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(durationInMillis);
        animationSet.addAnimation(slide);
        animationSet.addAnimation(fade);
        return animationSet;
    }

    /**
     * mode 1 builds the entering set (scale 0.8 to 1, fade in), and any other mode builds the
     * leaving set. The pivot is in absolute pixels at the centre, e.g. 1080 by 150 gives (540,
     * 75).
     */
    public static AnimationSet createScaleFade(int mode, int durationInMillis, int width, int height) {
        AnimationSet animationSet = new AnimationSet(false);
        boolean fadeIn = mode == 1;
        AlphaAnimation fade = fadeIn ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
        ScaleAnimation scale = fadeIn ? new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, width / 2.0f, height / 2.0f) : new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, width / 2.0f, height / 2.0f);
        // The scale always lasts 500ms, so with 300ms the fade ends first;
        // AnticipateOvershootInterpolator pulls back, then overshoots the end scale before
        // settling.
        scale.setDuration(500L);
        scale.setInterpolator(new AnticipateOvershootInterpolator());
        fade.setDuration(durationInMillis);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(fade);
        return animationSet;
    }
}
