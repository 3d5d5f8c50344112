/*
 * Holds the two Animation objects of a single flip through plain accessors. Nothing here creates,
 * checks or starts them, and either stays null until it is set.
 */
package com.co.garridor.sdk.banner.view.animation;

import android.view.animation.Animation;

/**
 * The in and out animation of one banner flip.
 */
public class AnimationPair {

    private Animation inAnimation;
    private Animation outAnimation;

    public Animation getInAnimation() { return inAnimation; }
    public void setInAnimation(Animation inAnimation) { this.inAnimation = inAnimation; }

    public Animation getOutAnimation() { return outAnimation; }
    public void setOutAnimation(Animation outAnimation) { this.outAnimation = outAnimation; }
}
