/*
 * Drives one MediaPlayer through a small life cycle: onStartCommand maps each intent action to
 * pause, play, skip or close. playSong asks for audio focus, replaces any previous player, posts
 * the notification and prepares the stream asynchronously; only onPrepared starts audio, so
 * mPrepared guards every call that needs a ready player. Focus callbacks from AudioFocusHelper
 * pause or resume through the same methods, and releasePlayer resets all player state in one
 * place.
 */
package com.velrilix.musicagospel.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.velrilix.musicagospel.Pojo.Song;
import com.velrilix.musicagospel.extras.AudioFocusHelper;
import com.velrilix.musicagospel.extras.CheckInternetConnection;
import com.velrilix.musicagospel.extras.Config;
import com.velrilix.musicagospel.extras.MusicFocusable;
import com.velrilix.musicagospel.extras.NotificationHandler;

import java.io.IOException;

/**
 * Plays the current song of the stored play queue and answers the notification's buttons, which
 * reach it as intents with the Config.NOTIFICATION_* actions.
 */
public class PlayerService extends Service implements MusicFocusable {

    /** The running instance; NotificationHandler promotes and demotes it. */
    public static PlayerService mPlayerService;

    private static final float DUCK_VOLUME = 0.1f;

    private AudioFocusHelper mAudioFocusHelper;
    private MediaPlayer mMediaPlayer;
    /**
     * True only between onPrepared and the next releasePlayer; calling start before preparation is
     * an illegal state for MediaPlayer.
     */
    private boolean mPrepared = false;
    /**
     * Set when a full focus loss paused playback, so a later gain resumes only what the service
     * itself paused, not a user's pause.
     */
    private boolean mPausedByFocusLoss = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayerService = this;
        mAudioFocusHelper = new AudioFocusHelper(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (Config.NOTIFICATION_PAUSE.equals(action)) {
            pause();
        } else if (Config.NOTIFICATION_PLAY.equals(action)) {
            play();
        } else if (Config.NOTIFICATION_NEXT.equals(action)) {
            skip(1);
        } else if (Config.NOTIFICATION_PREVIOUS.equals(action)) {
            skip(-1);
        } else if (Config.NOTIFICATION_CLOSE.equals(action)) {
            close();
        } else if (mMediaPlayer == null) {
            // A plain start plays the current song. Started again while a song is loaded (the
            // notification reopened ActivityMain), nothing changes.
            playSong();
        }
        // Not sticky: if the process is killed the system does not recreate the service on its
        // own.
        return START_NOT_STICKY;
    }

    private void playSong() {
        // Without focus nothing changes: any old player keeps its state and no notification is
        // posted, as focusNotGrantedPlaysNothing checks.
        if (!mAudioFocusHelper.requestFocus()) return;
        releasePlayer();
        NotificationHandler.create();
        if (!new CheckInternetConnection(this).isConnectingToInternet()) {
            // Offline: nothing is loaded, and play tries again.
            NotificationHandler.setPause();
            return;
        }
        NotificationHandler.disableButtons();
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mp.start();
                // create() brings back the buttons that disableButtons hid while loading.
                NotificationHandler.create();
                NotificationHandler.setPlay();
            }
        });
        try {
            mMediaPlayer.setDataSource(song.getUrl());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
            NotificationHandler.setPause();
        }
    }

    private void pause() {
        // Before onPrepared there is nothing to pause, but the notification still switches to its
        // play button.
        if (mPrepared && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
        NotificationHandler.setPause();
    }

    private void play() {
        // No player means nothing is loaded (offline, failed source or never started), so play
        // loads the current song instead of resuming.
        if (mMediaPlayer == null) {
            playSong();
        } else if (mPrepared) {
            mMediaPlayer.start();
            NotificationHandler.setPlay();
        }
    }

    /**
     * Moves the position by delta and plays that song. Past the last song Config.getCurrentPosition
     * gives the first; before the first it stays on the first.
     */
    private void skip(int delta) {
        // Example with three songs at index 2: delta 1 sets 3, which getCurrentPosition reads as 0
        // and so stores 0; at index 0, delta -1 gives max(0, -1) = 0.
        Config.mCurrentPosition = Math.max(0, Config.getCurrentPosition() + delta);
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, Config.getCurrentPosition());
        playSong();
    }

    private void close() {
        NotificationHandler.delete();
        releasePlayer();
        // Focus is abandoned only here, not on pause, so a focus gain can still resume a song
        // paused by focus loss.
        mAudioFocusHelper.abandonFocus();
        stopSelf();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        // Clearing this stops a stale focus gain from restarting a song that was replaced or
        // closed.
        mPausedByFocusLoss = false;
    }

    @Override
    public void onGainedAudioFocus() {
        if (mMediaPlayer == null) return;
        mMediaPlayer.setVolume(1.0f, 1.0f);
        if (mPausedByFocusLoss) {
            mPausedByFocusLoss = false;
            play();
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if (mMediaPlayer == null) return;
        if (canDuck) {
            mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else if (mPrepared && mMediaPlayer.isPlaying()) {
            pause();
            // Only this path sets the flag, so a gain after a user's pause leaves the song paused.
            mPausedByFocusLoss = true;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mPlayerService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
