package com.weltalor.photocutx.ads;

import android.view.ViewGroup;

/**
 * Stand-in for the ad network's banner: shows no ad, leaves its holder empty.
 */
public final class BannerAd {
    ViewGroup holder;

    public BannerAd(ViewGroup holder, String placement, int bannerSize) {
        this.holder = holder;
    }

    public void destroy() {
        holder = null;
    }
}
