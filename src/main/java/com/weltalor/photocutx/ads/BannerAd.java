/*
 * Banner handle whose constructor keeps none of its arguments and whose destroy has nothing to
 * release.
 */
package com.weltalor.photocutx.ads;

import android.view.ViewGroup;

/**
 * Stand-in for the ad network's banner: shows no ad, leaves its holder empty.
 */
public final class BannerAd {

    public BannerAd(ViewGroup holder, String placement, int bannerSize) {
    }

    public void destroy() {
    }
}
