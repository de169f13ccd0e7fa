/*
 * Stand-in for the ad network's interstitial: it never has an ad, so showInterstitialThen runs
 * the pending action at once.
 */
package com.mivorio.dev703525.app757664;

import android.app.Activity;

final class NoAdInterstitialHelper extends InterstitialHelperBase {

    @Override
    protected int getInterstitialState() {
        return AdConfig.INTERSTITIAL_TIMING;
    }

    @Override
    protected boolean isAdReady() {
        return false;
    }

    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    @Override
    protected boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected void loadAd() {
        // No ad network: there is no ad to load.
    }
}
