package com.fenvovex.helper;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad network the app was written for. It loads nothing, shows no ads and leaves
 * the container as it is; every call is a no-op.
 */
public class Ads {

    /**
     * @param container the banner frame, or null for interstitials only
     * @param type      0 for a banner screen, 1 for interstitials
     */
    public Ads(Context context, FrameLayout container, int type) {
    }

    public void showInterstitial() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
