/*
 * Acts as the Android host under Robolectric: launch builds ActivityMain, deliver turns each
 * started-service intent into PlayerService calls, and shows and text read the posted notification
 * by inflating its expanded views. The static fields hold the one activity, service and
 * MediaPlayer of a run, so reset must come first and storeQueue before launch. main runs the steps
 * as a JUnit test so the shadows exist, printing the notification and player after each step.
 */
package com.velrilix.musicagospel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velrilix.musicagospel.Pojo.Song;
import com.velrilix.musicagospel.extras.Config;
import com.velrilix.musicagospel.extras.NotificationHandler;
import com.velrilix.musicagospel.services.PlayerService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starts the app under Robolectric and plays the host's part: the launcher, the service host, the
 * notification shade and the media player. Not a test; the tests use its host methods.
 *
 * <p>Arguments: a JSON file with the play queue, optionally the position, then steps: pause, play,
 * next, previous, close (the notification's buttons) and open (a tap on the notification).
 */
public class StartApp {
    /**
     * Button view names without the not_ prefix, in the order describe prints the ones that show.
     */
    static final String[] BUTTONS = {"prev", "prev_disabled", "loading_song", "play", "pause",
            "next", "next_disabled", "close"};

    static ActivityController<ActivityMain> activity;
    static ServiceController<PlayerService> service;
    /**
     * Captured by the ShadowMediaPlayer create listener set in reset, so it is the last
     * MediaPlayer the service built.
     */
    static MediaPlayer player;
    static int startId;

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("usage: StartApp QUEUE.json [POSITION] [pause|play|next|previous|close|open]...");
            System.exit(2);
        }
        // Arguments travel through a system property because JUnitCore builds Run itself and
        // passes none; they are joined with newlines here and split again in run.
        System.setProperty("startapp.args", String.join("\n", args));
        // Running through JUnitCore with RobolectricTestRunner gives the Android environment and
        // shadows that a plain main lacks.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            String[] args = System.getProperty("startapp.args").split("\n");
            int first = 1;
            Song[] songs = songs(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
            int position = 0;
            // A second argument of digits only is the position; anything else is the first step.
            // Example: q.json 2 next starts at index 2, then presses next.
            if (args.length > 1 && args[1].matches("\\d+")) {
                position = Integer.parseInt(args[1]);
                first = 2;
            }
            reset();
            storeQueue(songs, position);
            launch();
            System.out.println("== start");
            if (service == null) System.out.println("nothing started: no play queue is stored");
            System.out.print(describe());
            for (String step : Arrays.copyOfRange(args, first, args.length)) {
                System.out.println("== " + step);
                if (!Arrays.asList("pause", "play", "next", "previous", "close", "open").contains(step)) {
                    System.out.println("unknown step");
                    continue;
                } else if (notification() == null) {
                    System.out.println("no notification shows");
                    continue;
                } else if (step.equals("open")) {
                    System.out.println("opened: " + describe(open()));
                } else if (!press(step.equals("previous") ? "prev" : step)) {
                    System.out.println("the " + step + " button is not shown");
                }
                System.out.print(describe());
            }
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the static state that outlives one run in the same JVM. */
    static void reset() throws Exception {
        // Config keeps the queue and position in statics that survive between Robolectric tests in
        // one JVM, so they are cleared by hand.
        Config.mCurrentData = new ArrayList<>();
        Config.mCurrentPosition = -1;
        // Fields are cleared by name through reflection; a renamed field makes getDeclaredField
        // throw NoSuchFieldException and setUp fail.
        clearStatics(Config.class, "Preference");
        clearStatics(NotificationHandler.class, "mSmallRemoteViews", "mBigRemoteViews",
                "mNotificationBuilder", "mNotification", "mNotificationManager", "notificationTarget");
        PlayerService.mPlayerService = null;
        // Glide keeps a process-wide singleton; tearing it down stops it from carrying over into
        // the next run.
        Glide.tearDown();
        activity = null;
        service = null;
        player = null;
        // Every MediaPlayer built from now on is recorded in player, so playerState reads the
        // newest one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    private static void clearStatics(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Stores the queue as the app's screens do, and makes each song's audio playable. */
    static void storeQueue(Song[] songs, int position) {
        // The list is copied because putListObject takes an ArrayList and Arrays.asList returns a
        // fixed-size list of another type.
        Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, new ArrayList<>(Arrays.asList(songs)));
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, position);
        for (Song song : songs) {
            // Each URL gets media info of 180000 ms with no preparation delay, so prepareAsync
            // completes once the looper idles and the player reaches started.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
    }

    /** The launcher starts ActivityMain. */
    static void launch() {
        // setup runs the activity through create, start and resume, so onCreate has already queued
        // any startService before deliver runs.
        activity = Robolectric.buildActivity(ActivityMain.class).setup();
        deliver();
    }

    /**
     * Runs the main looper and hosts the services that were started: the first start creates
     * PlayerService, later ones reach the running instance, and stopSelf destroys it.
     */
    static void deliver() {
        Intent intent;
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Only the first intent creates the service; later ones reuse the controller, as the
            // system reuses a running service.
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            // A service that called stopSelf is destroyed here, running onDestroy, and the next
            // start creates a fresh one.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under the app's notification id, which callers read
        // as no notification.
        return shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID);
    }

    /** The expanded notification as the shade shows it. */
    static View bigView() {
        // Inflating the RemoteViews gives a real view tree whose visibility and text are what the
        // shade would show; each call inflates afresh.
        return notification().bigContentView.apply(app(), null);
    }

    static View view(View root, String name) {
        // Ids are looked up by name with the not_ prefix; an unknown name gives id 0, findViewById
        // returns null, and shows or text then throw.
        return root.findViewById(app().getResources().getIdentifier("not_" + name, "id", app().getPackageName()));
    }

    static boolean shows(String name) {
        return view(bigView(), name).getVisibility() == View.VISIBLE;
    }

    static String text(String name) {
        return ((TextView) view(bigView(), name)).getText().toString();
    }

    /** Clicks a button of the expanded notification, if it shows. */
    static boolean press(String button) {
        if (!shows(button)) return false;
        view(bigView(), button).performClick();
        deliver();
        return true;
    }

    /** Taps the notification: the activity it opens, handed to ActivityMain as the host does. */
    static Intent open() throws Exception {
        // Sending contentIntent mimics the tap; the started activity is read back from the shadow
        // application.
        notification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        activity.newIntent(opened);
        deliver();
        return opened;
    }

    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.getComponent().getShortClassName());
        for (String key : intent.getExtras().keySet()) {
            text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return text.toString();
    }

    static String describe() {
        StringBuilder text = new StringBuilder();
        Notification notification = notification();
        if (notification == null) {
            text.append("notification: none\n");
        } else {
            text.append("notification: posted")
                    .append((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? ", ongoing\n" : "\n");
            for (String row : new String[]{"song", "artist", "album"}) {
                text.append("  ").append(row).append(": ").append(shows(row) ? text(row) : "(hidden)").append('\n');
            }
            text.append("  buttons:");
            for (String button : BUTTONS) {
                if (shows(button)) text.append(' ').append(button);
            }
            text.append('\n');
        }
        text.append("service: ").append(PlayerService.mPlayerService != null ? "running" : "stopped")
                .append(", player: ").append(player == null ? "none" : playerState()).append('\n');
        return text.toString();
    }

    static String playerState() {
        return shadowOf(player).getState().name().toLowerCase();
    }

    static Song[] songs(String json) {
        // Gson's fromJson parses leniently, so the tests' JSON with single quotes and unquoted
        // keys is accepted.
        return new Gson().fromJson(json, Song[].class);
    }
}
