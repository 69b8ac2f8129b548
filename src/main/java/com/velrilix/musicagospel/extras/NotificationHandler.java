/*
 * Builds and updates the single ongoing player notification, with a collapsed and an expanded
 * custom layout whose buttons broadcast the Config.NOTIFICATION_* actions to
 * NotificationButtonsReceiver. The builder, the built Notification, both RemoteViews and the
 * manager are static caches, created on first use and rebuilt only when a getter receives modify =
 * true. create() runs first: it stores a persisted "created" flag, which setPause and
 * disableButtons check before doing anything. It then rebuilds everything and puts
 * PlayerService.mPlayerService in the foreground. Each later state change flips view visibility
 * and posts the notification again under the same ID. Song text and artwork come from Config's
 * current queue and position, and Glide loads the image straight into the posted notification.
 * delete() clears the flag, leaves the foreground and cancels the notification.
 */
package com.velrilix.musicagospel.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.velrilix.musicagospel.ActivityMain;
import com.velrilix.musicagospel.MainApplication;
import com.velrilix.musicagospel.Pojo.Song;
import com.velrilix.musicagospel.R;
import com.velrilix.musicagospel.receiver.NotificationButtonsReceiver;
import com.velrilix.musicagospel.services.PlayerService;

public class NotificationHandler {

    /**
     * Key for the "created" flag; the flag lives in Config's preference store, not in a field of
     * this class.
     */
    private final static String NOTIFICATION_CREATE = "NOTIFICATION." + Config.BASENAME.toUpperCase() + ".CREATE";
    /**
     * Cached layouts that setPause, setPlay and disableButtons edit in place; they are replaced
     * only through getSmallRemoteViews(true) or getBigRemoteViews(true).
     */
    private static RemoteViews mSmallRemoteViews;
    private static RemoteViews mBigRemoteViews;
    /**
     * One ID serves startForeground, notify, cancel and every Glide NotificationTarget, so they
     * all act on the same notification.
     */
    public static final Integer NOTIFICATION_ID = 1;
    public static NotificationCompat.Builder mNotificationBuilder;
    public static Notification mNotification;
    public static NotificationManagerCompat mNotificationManager;
    private static int PRIORITY_HIGH = NotificationCompat.PRIORITY_HIGH;
    /**
     * Holds only the most recent image target; each image load overwrites it.
     */
    private static NotificationTarget notificationTarget;
    private static boolean create = false;

    private static void setCreate(boolean create) {
        Config.getPreference().putBoolean(
                NOTIFICATION_CREATE, create);
    }

    private static boolean getCreate() {
        return Config.getPreference().getBoolean(NOTIFICATION_CREATE, false);
    }

    private static Notification getNotification() {
        return getNotification(false);
    }

    /**
     * With modify true the builder is rebuilt as well, so title, text and ticker pick up the song
     * at Config's current position. The cached small views are reused as content.
     */
    private static Notification getNotification(boolean modify) {
        if (mNotification == null || modify == true)
            mNotification = getNotificationBuilder(modify).build();
        return mNotification;
    }

    private static NotificationCompat.Builder getNotificationBuilder() {
        return getNotificationBuilder(false);
    }

    private static NotificationCompat.Builder getNotificationBuilder(boolean modify) {
        if (mNotificationBuilder == null || modify == true)
            mNotificationBuilder = createNotificationBuilder();
        return mNotificationBuilder;
    }

    private static NotificationManagerCompat getNotificationManager() {
        if (mNotificationManager == null)
            mNotificationManager =
                    NotificationManagerCompat.from(MainApplication.getAppContext());
        return mNotificationManager;
    }

    private static RemoteViews getSmallRemoteViews() {
        return getSmallRemoteViews(false);
    }

    /**
     * The new object is stored in the field before initSmallRemoteViews runs, so the getter calls
     * inside init return it instead of recursing back here.
     */
    private static RemoteViews getSmallRemoteViews(boolean modify) {
        if (mSmallRemoteViews == null || modify == true) {
            mSmallRemoteViews = new RemoteViews(
                    MainApplication.getAppContext().getPackageName(),
                    R.layout.notification_small_player);
            initSmallRemoteViews();
        }
        return mSmallRemoteViews;
    }

    private static RemoteViews getBigRemoteViews() {
        return getBigRemoteViews(false);
    }

    private static RemoteViews getBigRemoteViews(boolean modify) {
        if (mBigRemoteViews == null || modify == true) {
            mBigRemoteViews = new RemoteViews(
                    MainApplication.getAppContext().getPackageName(),
                    R.layout.notification_big_player);
            initBigRemoteViews();
        }
        return mBigRemoteViews;
    }

    /**
     * Each button gets a broadcast PendingIntent with request code 0. They stay distinct because
     * their intents carry different actions.
     */
    private static void initSmallRemoteViews() {
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_close,
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                        new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                .setAction(Config.NOTIFICATION_CLOSE), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_play,
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                        new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                .setAction(Config.NOTIFICATION_PLAY), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_pause,
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                        new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                .setAction(Config.NOTIFICATION_PAUSE), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_next,
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                        new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                .setAction(Config.NOTIFICATION_NEXT), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_prev,
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                        new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                .setAction(Config.NOTIFICATION_PREVIOUS), 0));
        // Initial state is "loading": the spinner shows and both play and pause stay hidden until
        // setPlay or setPause picks one.
        getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
        setupUIPlayer(getSmallRemoteViews());

    }

    private static void initBigRemoteViews() {
        // Below Jelly Bean the expanded layout is still inflated by getBigRemoteViews but gets no
        // handlers, visibility setup or song data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_close,
                    PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                            new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                    .setAction(Config.NOTIFICATION_CLOSE), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_play,
                    PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                            new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                    .setAction(Config.NOTIFICATION_PLAY), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_pause,
                    PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                            new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                    .setAction(Config.NOTIFICATION_PAUSE), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_next,
                    PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                            new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                    .setAction(Config.NOTIFICATION_NEXT), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_prev,
                    PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                            new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                                    .setAction(Config.NOTIFICATION_PREVIOUS), 0));
            getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
            // Unlike the collapsed layout, the expanded one also resets the next button and its
            // disabled twin, matching what disableButtons changes.
            getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
            setupUIPlayer(getBigRemoteViews());
        }
    }

    /**
     * Needs a non-empty queue: Config.getCurrentPosition returns 0 even when the list is empty, so
     * get would fail there.
     */
    private static void setupUIPlayer(RemoteViews mRemoteViews) {
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());
        mRemoteViews.setTextViewText(R.id.not_song, song.getSong());
        // A null or empty album hides the album line entirely rather than showing a blank row.
        if (song.getAlbum() != null && !song.getAlbum().isEmpty()) {
            mRemoteViews.setViewVisibility(R.id.not_album, View.VISIBLE);
            mRemoteViews.setTextViewText(R.id.not_album, song.getAlbum());
        } else {
            mRemoteViews.setViewVisibility(R.id.not_album, View.GONE);
            mRemoteViews.setTextViewText(R.id.not_album, "");
        }
        mRemoteViews.setTextViewText(R.id.not_artist, song.getArtist());
        // An empty song id selects the bundled default artwork instead of loading the song's image
        // URL.
        if (!song.getId().equals(""))
            putImageRemoteView(MainApplication.getAppContext(), mRemoteViews, song.getImage());
        else
            putDefaultImageRemoteView(MainApplication.getAppContext(), mRemoteViews);
    }

    /**
     * The NotificationTarget writes the bitmap into not_image of the given views and posts the
     * Notification cached at this moment under NOTIFICATION_ID. Any exception is printed and
     * swallowed, so the notification still works without artwork.
     */
    private static void putDefaultImageRemoteView(Context context, RemoteViews remoteViews) {
        try {
            notificationTarget = new NotificationTarget(
                    context,
                    R.id.not_image,
                    remoteViews,
                    getNotification(),
                    NOTIFICATION_ID);
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(R.drawable.ic_music_default)
                    .into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default icon serves as placeholder while the remote image loads.
     */
    private static void putImageRemoteView(Context context, RemoteViews remoteViews, String imgUrl) {
        try {
            notificationTarget = new NotificationTarget(
                    context,
                    R.id.not_image,
                    remoteViews,
                    getNotification(),
                    NOTIFICATION_ID);
            Glide
                    .with(context.getApplicationContext())
                    .asBitmap()
                    .load(imgUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_music_default))
                    .into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current song, so Config's queue must be non-empty when a builder is created.
     */
    private static NotificationCompat.Builder createNotificationBuilder() {
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());

        Intent intent =
                new Intent(MainApplication.getAppContext(), ActivityMain.class);

        intent.putExtra(Config.SHOWBIGPLAYER, true);
        // CLEAR_TOP with SINGLE_TOP brings back an existing ActivityMain instead of stacking a new
        // one. FLAG_UPDATE_CURRENT on the PendingIntent refreshes the extras of the request-code-0
        // intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                MainApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "com.velrilix.musicagospel.01";

        // en android 8 deben de implementarse los CHANELS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "newmusicgospel_chanel_name";
            String description = "newmusicgospel_chanel_description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // No channel sound, so the frequent re-posts on play, pause and loading stay silent.
            channel.setSound(null, null);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager =
                    MainApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        // Ongoing and not auto-cancel, so the user cannot dismiss it by swiping or tapping. Only
        // the collapsed views are set here; create and the state methods attach the expanded views
        // afterwards.
        return new NotificationCompat.Builder(
                MainApplication.getAppContext(),
                CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setContent(getSmallRemoteViews())
                .setContentText(song.getSong() + " - " + song.getArtist())
                .setContentTitle(song.getSong() + " - " + song.getArtist())
                .setSmallIcon(R.drawable.ic_music_box)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(song.getSong() + " - " + song.getArtist())
                .setContentIntent(pendingIntent);
    }

    /**
     * Must run while PlayerService.mPlayerService is set. The flag is stored first so that later
     * setPause and disableButtons calls take effect. The notification is rebuilt, fresh views with
     * their button intents replace the cached ones, and the service is promoted to the foreground.
     */
    public static Notification create() {
        // Unlike the other public methods, create has no try/catch, so a failure such as a missing
        // service propagates to the caller.
        Config.imageToLoad = 2;
        setCreate(true);
        // FLAG_NO_CLEAR is OR'd into the freshly built Notification after build, so each rebuild
        // must add it again, as the state methods do.
        getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
        // Fresh collapsed views, with their button intents and the current song, replace the ones
        // the builder captured, and are assigned directly to the built Notification.
        getNotification().contentView = getSmallRemoteViews(true);
        // Recreated on every version; only from Jelly Bean on is it attached as the expanded view.
        getBigRemoteViews(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getNotification().bigContentView = getBigRemoteViews();
        }
        PlayerService.mPlayerService.startForeground(
                NOTIFICATION_ID, getNotification());
        return getNotification();
    }

    /**
     * Does nothing unless create or setPlay has stored the flag since the last delete. Any
     * exception, including a null service, is printed and ignored.
     */
    public static void setPause() {
        try {
            if (getCreate()) {
                // The rebuild reuses the cached collapsed views through the builder, so the
                // visibility edits below still reach this Notification before it is posted.
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    // The rebuilt Notification comes from a builder that never sets an expanded
                    // view, so it must be attached again after every rebuild.
                    getNotification().bigContentView = getBigRemoteViews();
                }
                // Calling startForeground again with the same ID updates the existing notification
                // in place.
                PlayerService.mPlayerService.startForeground(
                        NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows pause and hides play and the spinner, the mirror of setPause.
     */
    public static void setPlay() {
        try {
            // The flag is written just before it is read, so the check that follows always passes
            // and setPlay works even after delete.
            setCreate(true);
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                PlayerService.mPlayerService.startForeground(
                        NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the loading state: play, pause and the previous button are hidden and the
     * spinner shows. The expanded layout also swaps next and previous for their disabled twins.
     */
    public static void disableButtons() {
        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                // stopForeground(false) drops foreground status but leaves the notification
                // showing. notify then posts the edited views, and a later setPlay or setPause
                // calls startForeground again.
                PlayerService.mPlayerService.stopForeground(false);
                getNotificationManager().notify(
                        NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared first, so later setPause and disableButtons calls do nothing until
     * create or setPlay sets it again.
     */
    public static void delete() {
        try {
            setCreate(false);
            // If this call throws, for example with no service instance, the catch skips the
            // cancel below.
            PlayerService.mPlayerService.stopForeground(true);
            if (MainApplication.getAppContext() != null) {
                getNotificationManager().cancel(NOTIFICATION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
