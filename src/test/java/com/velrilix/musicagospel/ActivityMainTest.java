/*
 * Checks both launch paths of ActivityMain through the StartApp host: with a two-song queue stored
 * at position 0, the service posts an ongoing notification for the first song and the player
 * reaches the started state; with nothing stored, no service, instance or notification exists.
 */
package com.velrilix.musicagospel;

import static com.velrilix.musicagospel.StartApp.*;
import static org.junit.Assert.*;

import android.app.Notification;

import com.velrilix.musicagospel.services.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    static final String QUEUE = "[{id:'1', song:'First', artist:'Ana', album:'', image:'', url:'a.mp3'},"
            + "{id:'2', song:'Second', artist:'Coro', album:'Live', image:'', url:'b.mp3'}]";

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void launchWithStoredQueuePostsOngoingNotificationAndPlays() {
        storeQueue(songs(QUEUE), 0);
        launch();
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("First", text("song"));
        assertEquals("Ana", text("artist"));
        // The first song has no album text in QUEUE, and the test expects that row hidden.
        assertFalse(shows("album"));
        assertEquals("started", playerState());
    }

    @Test
    public void launchWithoutQueueStartsNothing() {
        launch();
        assertNull(service);
        assertNull(PlayerService.mPlayerService);
        assertNull(notification());
    }
}
