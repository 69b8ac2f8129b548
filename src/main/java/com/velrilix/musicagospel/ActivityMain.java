/*
 * Gives the launch one job: read the stored queue through Config and, if it holds any song, start
 * PlayerService, which then picks the current song and plays it without further calls.
 */
package com.velrilix.musicagospel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrilix.musicagospel.extras.Config;
import com.velrilix.musicagospel.services.PlayerService;

/**
 * The launcher, and what the player notification opens. With a stored play queue it starts the
 * player; with none it starts nothing.
 */
public class ActivityMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Config.getCurrentData().isEmpty()) {
            startService(new Intent(this, PlayerService.class));
        }
    }
}
