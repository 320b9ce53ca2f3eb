package com.weltalor.photocutx.ads;

/**
 * Stand-in for the ad network's settings: shows no ad, joins no ad network.
 */
public final class AdConfig {
    /**
     * Height of the banner slot in dip.
     */
    public static final int bannerSize = 50;
}
