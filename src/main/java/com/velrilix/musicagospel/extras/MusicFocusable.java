package com.velrilix.musicagospel.extras;

/**
 * Receives the focus changes that AudioFocusHelper relays from the system.
 */
public interface MusicFocusable {
    /** Method signature for focus changes, based closely on the native method. */
    void onGainedAudioFocus();
    /**
     * canDuck is true only for a transient loss that allows playing on at a lower volume.
     */
    void onLostAudioFocus(boolean canDuck);
}
