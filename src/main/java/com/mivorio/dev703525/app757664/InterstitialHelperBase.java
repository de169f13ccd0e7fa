/*
 * Base for interstitial ad helpers: subclasses supply the ad state, readiness and loading, and
 * this class decides when a deferred action runs relative to the ad. showInterstitialThen stores
 * the action and, depending on getInterstitialState, runs it before the ad, right away when no ad
 * is ready or the timing is AFTER_SHOW, or later from onAdClosed or onAdLoadFailed. Because
 * runPendingAction clears the action, each stored action runs at most once. The static fields hold
 * audio state filled in by the nested receiver.
 */
package com.mivorio.dev703525.app757664;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static AudioItem pausedAudioItem;
    static boolean audioItemPending;
    static Context appContext;
    static AudioServiceReceiver audioReceiver;
    boolean interstitialEnabled = true;
    /**
     * Cleared after it runs, so repeated callbacks for the same ad cannot run it again.
     */
    private Runnable pendingAction = null;

    protected abstract int getInterstitialState();

    protected abstract boolean isAdReady();

    protected abstract boolean isAdLoaded();

    protected abstract boolean showAd(Activity activity);

    protected abstract void loadAd();

    // Runs the pending action before, right after, or once the ad is done, depending on the timing.
    public final boolean showInterstitialThen(Runnable pendingAction) {
        this.pendingAction = pendingAction;

        if (getInterstitialState() == InterstitialTiming.BEFORE_AD) {
            runPendingAction();
            AdHelper.updateAds();
        }

        // With BEFORE_AD the action has already run and been cleared, so a second runPendingAction
        // below does nothing.
        boolean adReady = isAdReady();

        if (!adReady || getInterstitialState() == InterstitialTiming.AFTER_SHOW) {
            runPendingAction();
            AdHelper.updateAds();
        }

        // Tells the caller whether an ad was ready, not whether one was shown.
        return adReady;
    }

    protected void onAdDismissed() {
    }

    protected final void onAdLoadFailed() {
        if (getInterstitialState() == InterstitialTiming.AFTER_CLOSE_OR_FAIL) {
            runPendingAction();
        }

        AdHelper.updateAds();
    }

    protected final void onAdClosed() {
        if (getInterstitialState() == InterstitialTiming.AFTER_CLOSE || getInterstitialState() == InterstitialTiming.AFTER_CLOSE_OR_FAIL) {
            runPendingAction();
        }
        AdHelper.updateAds();
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String string = intent.getStringExtra("");
                switch (AudioPlayer.State.valueOf(string)) {
                    case Paused: {
                        // A Paused state stores the item only while audioItemPending is set and
                        // then clears the flag, so only the first paused item is kept.
                        if (InterstitialHelperBase.audioItemPending) {
                            InterstitialHelperBase.pausedAudioItem = intent.getParcelableExtra("");
                            InterstitialHelperBase.audioItemPending = false;
                        }
                        break;
                    }
                }
            }
        }
    }
}
