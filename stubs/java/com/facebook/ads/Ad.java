// Stand-in for Facebook Audience Network's Ad (not served by any registry).
package com.facebook.ads;

/**
 * Declares nothing, unlike Audience Network's Ad, which has destroy() and getPlacementId().
 */
public interface Ad {
}
