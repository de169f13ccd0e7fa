/*
 * Checks, through a fake subclass whose ad is either always ready or never, that
 * InterstitialHelperBase runs a pending action exactly once, at the moment its timing code sets. A
 * third test drives the audio state receiver and checks its effect on two static fields.
 */
package com.mivorio.dev703525.app757664;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /** An interstitial with a chosen timing, and an ad ready or not. */
    private static final class Interstitial extends InterstitialHelperBase {
        /**
         * timing is returned as the interstitial state, and adReady answers every readiness, load
         * and show query, so one flag fixes the whole ad path.
         */
        final int timing;
        final boolean adReady;
        int runs;

        Interstitial(int timing, boolean adReady) {
            this.timing = timing;
            this.adReady = adReady;
        }

        boolean show() {
            // Each run of the pending action bumps runs, so the tests can count how often it
            // fired.
            return showInterstitialThen(() -> runs++);
        }

        @Override
        protected int getInterstitialState() {
            return timing;
        }

        @Override
        protected boolean isAdReady() {
            return adReady;
        }

        @Override
        protected boolean isAdLoaded() {
            return adReady;
        }

        @Override
        protected boolean showAd(Activity activity) {
            return adReady;
        }

        /**
         * Loading does nothing, so ad state changes only through the callbacks the tests call.
         */
        @Override
        protected void loadAd() {
        }
    }

    @Test
    public void withoutAnAdTheActionRunsAtOnceForEveryTiming() {
        for (int timing : new int[] {InterstitialTiming.BEFORE_AD, InterstitialTiming.AFTER_SHOW,
                InterstitialTiming.AFTER_CLOSE, InterstitialTiming.AFTER_CLOSE_OR_FAIL}) {
            Interstitial interstitial = new Interstitial(timing, false);
            // Without an ad, show reports false, the action has already run once, and a later
            // close does not repeat it.
            assertFalse(interstitial.show());
            interstitial.onAdClosed();
            assertEquals(1, interstitial.runs);
        }
    }

    @Test
    public void withAnAdReadyTheTimingDecidesWhenTheActionRunsOnce() {
        Interstitial before = new Interstitial(InterstitialTiming.BEFORE_AD, true);
        // BEFORE_AD runs the action inside show itself, and AFTER_SHOW has run it once show
        // returns, with no callback needed.
        assertTrue(before.show());
        assertEquals(1, before.runs);
        Interstitial afterShow = new Interstitial(InterstitialTiming.AFTER_SHOW, true);
        afterShow.show();
        assertEquals(1, afterShow.runs);

        Interstitial afterClose = new Interstitial(InterstitialTiming.AFTER_CLOSE, true);
        afterClose.show();
        // AFTER_CLOSE ignores a load failure and runs on the first close only; the second close
        // adds nothing.
        afterClose.onAdLoadFailed();
        assertEquals(0, afterClose.runs);
        afterClose.onAdClosed();
        afterClose.onAdClosed();
        assertEquals(1, afterClose.runs);

        Interstitial closeOrFail = new Interstitial(InterstitialTiming.AFTER_CLOSE_OR_FAIL, true);
        closeOrFail.show();
        assertEquals(0, closeOrFail.runs);
        // AFTER_CLOSE_OR_FAIL runs on the failure, and the close that follows does not run it
        // again.
        closeOrFail.onAdLoadFailed();
        closeOrFail.onAdClosed();
        assertEquals(1, closeOrFail.runs);
    }

    @Test
    public void pausedStateClearsTheAwaitedItemFlagOnlyWhileAwaited() {
        // The state broadcast's action and both its extras are named "" (hidden strings), so one
        // intent can't carry both the state and the item: the item read back is null.
        Intent paused = new Intent("").putExtra("", AudioPlayer.State.Paused.name());
        AudioItem earlier = new AudioItem();
        // Both fields are static shared state, so each case sets them before the paused broadcast
        // is received.
        InterstitialHelperBase.pausedAudioItem = earlier;
        InterstitialHelperBase.audioItemPending = false;
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
        // While nothing is awaited, the stored item is left as it was.
        assertSame(earlier, InterstitialHelperBase.pausedAudioItem);

        InterstitialHelperBase.audioItemPending = true;
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
        // While an item is awaited, the paused state clears the flag.
        assertFalse(InterstitialHelperBase.audioItemPending);
    }
}
