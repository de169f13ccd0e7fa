/*
 * Int codes that an InterstitialHelperBase subclass returns from getInterstitialState. In the
 * tests, whichever timing applies, the pending action runs exactly once, and it runs at once when
 * no ad is ready.
 */
package com.mivorio.dev703525.app757664;

/**
 * When an interstitial's pending action runs (InterstitialHelperBase.getInterstitialState()).
 */
public final class InterstitialTiming {

    /** Before the ad is shown. */
    public static final int BEFORE_AD = 0;
    /** Right after the ad is shown. */
    public static final int AFTER_SHOW = 1;
    /** Once the ad is closed. */
    public static final int AFTER_CLOSE = 2;
    /** Once the ad is closed, or when it fails to load. */
    public static final int AFTER_CLOSE_OR_FAIL = 3;

    private InterstitialTiming() {
    }
}
