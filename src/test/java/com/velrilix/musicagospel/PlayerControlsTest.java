/*
 * Drives PlayerService only through what a user can do: clicks on the expanded notification's
 * buttons, a tap on it and audio focus changes, each delivered by StartApp so started services run
 * before the next assertion. Every test starts from reset with a three-song queue at position 0.
 */
package com.velrilix.musicagospel;

import static com.velrilix.musicagospel.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Parcel;

import com.velrilix.musicagospel.extras.Config;
import com.velrilix.musicagospel.services.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    static final String QUEUE = "[{id:'1', song:'One', artist:'A', album:'X', image:'', url:'1.mp3'},"
            + "{id:'2', song:'Two', artist:'B', album:'Y', image:'', url:'2.mp3'},"
            + "{id:'3', song:'Three', artist:'C', album:'Z', image:'', url:'3.mp3'}]";

    @Before
    public void setUp() throws Exception {
        reset();
        storeQueue(songs(QUEUE), 0);
    }

    AudioManager audioManager() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void pauseShowsPlayAndPlayResumes() {
        launch();
        // press returns false for a hidden button, so assertTrue also checks that pause showed
        // while playing.
        assertTrue(press("pause"));
        assertEquals("paused", playerState());
        assertTrue(shows("play"));
        assertFalse(shows("pause"));
        assertTrue(press("play"));
        assertEquals("started", playerState());
        assertTrue(shows("pause"));
        assertFalse(shows("play"));
    }

    @Test
    public void nextAndPreviousMoveThroughTheQueue() {
        launch();
        // Taken before any skip so the last assertion compares the notification after five song
        // changes.
        int size = parcelSize();
        assertTrue(press("next"));
        assertEquals("Two", text("song"));
        assertEquals("started", playerState());
        assertEquals(1, Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, -1));
        assertTrue(press("prev"));
        assertEquals("One", text("song"));
        // At index 0, previous stays on the first song instead of wrapping to the last.
        assertTrue(press("prev"));
        assertEquals("One", text("song"));
        assertTrue(press("next"));
        assertTrue(press("next"));
        // From index 0, three nexts go to 1, then 2, then past the end, which wraps back to the
        // first song.
        assertTrue(press("next"));
        assertEquals("One", text("song"));
        assertEquals(size, parcelSize());
    }

    /** The posted notification's size as it goes to the shade; song changes must not add to it. */
    int parcelSize() {
        Parcel parcel = Parcel.obtain();
        notification().writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    @Test
    public void closeRemovesNotificationAndStopsService() {
        launch();
        assertTrue(press("close"));
        assertNull(notification());
        assertNull(PlayerService.mPlayerService);
        assertEquals("end", playerState());
        // The shadow records the last listener passed to abandonAudioFocus; non-null proves close
        // gave focus back.
        assertNotNull(shadowOf(audioManager()).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void tapOpensActivityMainWithBigPlayerWhileSongGoesOn() throws Exception {
        launch();
        Intent opened = open();
        assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(Config.SHOWBIGPLAYER, false));
        // The tap must not reload or stop the song: the player stays started on the first song.
        assertEquals("started", playerState());
        assertEquals("One", text("song"));
    }

    @Test
    public void focusLossPausesDuckLowersVolumeAndGainRestores() {
        launch();
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf(audioManager()).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals("started", playerState());
        assertTrue(shadowOf(player).getLeftVolume() < 1f);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        // A full loss pauses and sets mPausedByFocusLoss, so the next gain resumes playback and
        // brings back the pause button.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("paused", playerState());
        assertTrue(shows("play"));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("started", playerState());
        assertTrue(shows("pause"));
    }

    @Test
    public void focusNotGrantedPlaysNothing() {
        // Failing the focus request makes playSong return before creating a player or a
        // notification.
        shadowOf(audioManager()).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        launch();
        assertNull(player);
        assertNull(notification());
    }

    @Test
    public void offlineLoadsNothingAndShowsPlay() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the test expects playSong's offline branch: a notification
        // showing play, no player and no loading indicator.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertNull(player);
        assertTrue(shows("play"));
        assertFalse(shows("loading_song"));
    }
}
