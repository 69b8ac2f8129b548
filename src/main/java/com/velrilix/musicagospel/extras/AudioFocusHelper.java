package com.velrilix.musicagospel.extras;

import android.content.Context;
import android.media.AudioManager;

/**
 * Relays system audio focus changes to a MusicFocusable. The same instance is passed to request
 * and abandon, so the system can pair the two calls.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager mAM;
    MusicFocusable mFocusable; // pointer to the logic that knows how to react to audio focus notifications

    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        this.mFocusable = focusable;
    }

    /**
     * Requests audio focus. Returns whether request was successful or not.
     */
    public boolean requestFocus() {

        // Asks for long-term focus on the music stream. Any result other than granted gives false,
        // and playback should not start then.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Abandons audio focus. Returns whether request was successful or not.
     */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }

    /**
     * Called by AudioManager on audio focus changes. We implement this by calling our MusicFocusable
     * appropriately to relay the message.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Without a focusable, focus changes are dropped.
        if (mFocusable == null) return;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Permanent and transient loss are both reported as not duckable, so the listener must
            // pause rather than lower the volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
            // Any other code, such as a transient gain, is ignored.
            default:
                break;
        }
    }
}
