/*
 * Stand-in for the ad service: no ad network can be had, so there is never an ad to show and the
 * ad containers stay hidden. It holds the app's interstitial helper (NoAdInterstitialHelper).
 */
package com.mivorio.dev703525.app757664;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdHelper {

    private static final InterstitialHelperBase interstitial = new NoAdInterstitialHelper();

    private AdHelper() {
    }

    static InterstitialHelperBase getInterstitial() {
        return interstitial;
    }

    /** Asks the interstitial for its next ad. */
    public static void updateAds() {
        interstitial.loadAd();
    }

    public static void loadContentAd(Activity activity, LinearLayout container) {
        hide(container);
    }

    public static void loadBanner(Activity activity, LinearLayout container, AdConfig.Placement placement) {
        hide(container);
    }

    private static void hide(LinearLayout container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
