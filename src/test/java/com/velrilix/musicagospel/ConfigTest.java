/*
 * Checks two rules of Config's queue reading against storage written by StartApp.storeQueue: an
 * empty in-memory queue is read again from storage on each call, and a stored position past the
 * queue's end reads as 0.
 */
package com.velrilix.musicagospel;

import static com.velrilix.musicagospel.StartApp.*;
import static org.junit.Assert.*;

import com.velrilix.musicagospel.extras.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void emptyQueueReloadsFromStorageOnEveryCall() {
        assertTrue(Config.getCurrentData().isEmpty());
        storeQueue(songs(ActivityMainTest.QUEUE), 0);
        assertEquals("Second", Config.getCurrentData().get(1).getSong());
    }

    @Test
    public void outOfRangeStoredPositionGivesZero() {
        storeQueue(songs(ActivityMainTest.QUEUE), 5);
        assertEquals(0, Config.getCurrentPosition());
    }
}
