/*
 * Callback for ad load success, load failure with an error code, and ad closing.
 */
package com.fenvovex.listener;

public interface OnAdsListener {
    void onAdFailedToLoad(int errorCode);
    void onAdLoaded();
    void onAdClose();
}
