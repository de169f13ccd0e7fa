/*
 * Stand-in for the ad service's settings: where ads are placed and when an interstitial's pending
 * action runs.
 */
package com.mivorio.dev703525.app757664;

public final class AdConfig {

    public enum Placement {
        CONTENT
    }

    /** Content opens once the interstitial is closed or has failed to load. */
    public static final int INTERSTITIAL_TIMING = InterstitialTiming.AFTER_CLOSE_OR_FAIL;

    private AdConfig() {
    }
}
