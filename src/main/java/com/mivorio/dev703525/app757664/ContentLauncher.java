/*
 * Starts an activity through the shared interstitial. The start is handed to showInterstitialThen
 * as the pending action, and showAd runs only when that call reports an ad ready. This way the
 * interstitial's timing decides whether the screen opens before the ad, after it, or at once.
 */
package com.mivorio.dev703525.app757664;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts content screens through the app's interstitial helper, so that every start follows the
 * interstitial timing.
 */
public final class ContentLauncher {

    private ContentLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        InterstitialHelperBase interstitial = AdHelper.getInterstitial();
        boolean adReady = interstitial.showInterstitialThen(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        if (adReady) {
            interstitial.showAd(activity);
        }
    }
}
