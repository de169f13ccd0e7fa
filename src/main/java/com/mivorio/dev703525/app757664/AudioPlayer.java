/*
 * Holds only the State enum that the audio state broadcasts name, and cannot be instantiated.
 */
package com.mivorio.dev703525.app757664;

/**
 * The audio player's states, as its state broadcasts name them.
 */
public final class AudioPlayer {

    public enum State {
        Paused
    }

    private AudioPlayer() {
    }
}
