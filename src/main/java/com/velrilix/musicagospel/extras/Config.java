/*
 * Holds the app-wide constants (endpoint paths, storage keys, broadcast action strings) next to
 * mutable static state that many screens and the player share. getPreference lazily creates one
 * TinyDB from the application context. getCurrentData and getCurrentPosition use that store to
 * restore the player queue and index when the in-memory copies are empty or unset. The position is
 * then clamped to the queue size. Every field is static, so all callers see and change the same
 * queue, position and flags.
 */
package com.velrilix.musicagospel.extras;

import android.content.Context;
import android.content.Intent;

import com.velrilix.musicagospel.MainApplication;
import com.velrilix.musicagospel.Pojo.Artist;
import com.velrilix.musicagospel.Pojo.Song;

import java.util.ArrayList;

@SuppressWarnings("DefaultFileTemplate")
public class Config {

    // Screen Resolution
    public static int deviceWidth = 0;
    public static int deviceHeight = 0;
    public static int deviceDensityDpi = 0;
    public static final int MinWidthDevice = 480;

    /**
     * Mutable; NotificationHandler.create sets it back to 2 each time the notification is built.
     */
    public static int imageToLoad = 2;


    public static final int timeToLoadInterstitial = 2000;
    public static final int cacheDurationInterstitial = 13;

    public static final int intervalAdOwnMin =  240; // Intervalo entre mostrar publicidad
    public static final int intervalAdOwnMinWhenExit =  240; // Intervalo entre mostrar publicidad
    public static final int cacheMinDurationList = 360;

    public static final String DOMAIN = "http://www.tunestream.example";
    public static final String BASE_URL = "http://api.tunestream.example/";
    public static final String CACHE_VERSION = BASE_URL + "vcache.admin";
    /**
     * These endpoint paths all start with a slash and are not joined to any base in this class;
     * the joining happens at the call site.
     */
    public static final String UPGRADE_URL = "/upgrade.admin";
    public static final String TOP_SONGS_URL = "/top.json";
    public static final String TOP_ARTISTS_URL = "/artists.json";
    public static final String TOP_ARTISTS = "/artists-top.json";
    public static final String TOP_PLAYLISTS_URL = "/playlist.json";
    public static final String ALBUMS_URL = "/albums.json";
    public static final String TOP_GENRES_URL = "/genres.json";
    public static final String ALBUMS_DETAIL_URL = "/album-songs.json";
    public static final String ARTISTS_DETAIL_URL = "/artist-songs.json";
    public static final String PLAYLIST_DETAIL_URL = "/playlist-songs.json";
    public static final String SONG_DETAIL_URL = "/song-detail.json";
    public static final String GENRE_ARTISTS_SONGS_URL = "/genre-artists-songs.json";
    public static final String FULL_SEARCH = "/full-search.json";
    public static final String ARTIST_URL = "/artist.json";

    public static final String CDN_DOMAIN = "http://cdn.tunestream.example/artists/";

    public static final String SERVER = "tunestream.example";
    public static final String BASENAME = "newmusicgospel";

    /**
     * All three names are built from BASENAME, so changing BASENAME changes every one of them.
     */
    public static final String CacheName = BASENAME + ".com" + "_CacheMN";
    public static final String CacheExpireList = BASENAME + ".com" + "_CacheExpire_List";
    public static final String CacheExpireInterstitial = BASENAME + ".com" + "_CacheExpire";


    public static final String TOP_SONG_LIST = "TOP_SONG_LIST";
    public static final String MORE_APP_LIST = "MORE_APP_LIST";
    public static final String INDEX_ADS_LIST = "INDEX_ADS_LIST ";
    public static final String LIST_OTHERS_1 = "LIST_OTHERS_1";
    /**
     * Built by concatenation at class load, so the value embeds SERVER and the whole CACHE_VERSION
     * string, which itself includes BASE_URL; editing either constant changes this value too.
     */
    public static final String ADVERTISING_LIST_OWN = Config.SERVER + ".ADVERTISING_LIST_OWN." + Config.CACHE_VERSION;
    public static final String GENRE_LIST = "GENRE_LIST";
    public static final String ARTIST_FAVORITE = "ARTIST_FAVORITE";
    public static final String ARTIST_ALBUMS_LIST = "ARTIST_ALBUMS_LIST";
    public static final String ARTIST_SONG_LIST = "ARTIST_SONG_LIST";
    public static final String MYPLAYLIST = "MY_PLAYLIST";
    public static final String MYPLAYLIST_SONG = "MY_PLAYLIST_SONG";
    /**
     * Shared selection state, null until some caller assigns it.
     */
    public static String CURRENT_FRAGMENT;
    public static Artist CURRENT_ARTIST;
    public static final String ARTIST = "ARTIST";
    public static final String ALBUM = "ALBUM";
    public static final String SEARCH = "SEARCH";
    public static final String GENRE = "GENRE";
    public static final String HOME = "HOME";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String OTHER = "OTHER";
    public static final String RECOMMENDED = "RECOMMENDED";
    public static final String INTERVAL_ADS_OWN = "ITV_ADS_OWN";
    public static final String INTERVAL_ADS_OWN_WHEN_EXIT = "ITV_ADS_OWN_EXIT";

    /**
     * Never read directly; go through getPreference so the instance exists before use.
     */
    private static TinyDB Preference;


    /**
     * Starts empty; getCurrentData treats an empty list the same as one that was never loaded.
     */
    public static ArrayList<Song> mCurrentData = new ArrayList<>();
    /**
     * -1 is the "not yet read" marker that makes getCurrentPosition load the saved index.
     */
    public static int mCurrentPosition = -1;
    public static String mCurrentId = "";
    public static boolean ShowInterstitial = false;
    public static boolean GetExpireList = false;

    /**
     * The first call needs MainApplication.getAppContext() to return a usable context, because the
     * single TinyDB is built from it and then reused for the life of the process.
     */
    public static TinyDB getPreference() {
        if (Preference != null) {
            // do nothing;
        } else {
            Context context = MainApplication.getAppContext();
            Preference = new TinyDB(context);
        }
        return Preference;
    }

    public static ArrayList<Song> getCurrentData() {
        // The list reloads on every call while it is null or empty, so a queue emptied in memory
        // is replaced by whatever list is saved under PLAYER_CURRENT_DATA.
        if (mCurrentData == null || mCurrentData.size() <= 0) {
            mCurrentData = getPreference().getListObject(PLAYER_CURRENT_DATA,
                    Song.class);
        }

        return mCurrentData;
    }

    public static int getCurrentPosition() {
        // Any negative value triggers a read of the saved position, which defaults to 0.
        if (mCurrentPosition < 0) {
            mCurrentPosition = getPreference().getInt(PLAYER_CURRENT_POSITION,
                    0);
        }

        // Clamps a stale index: a saved position of 5 with a three-song queue becomes 0. An empty
        // queue also yields 0, so callers that index the list need at least one song.
        if (mCurrentPosition >= getCurrentData().size()) {
            mCurrentPosition = 0;
        }
        return mCurrentPosition;
    }


    /**
     * Intent extra key; NotificationHandler sets it to true on the intent that reopens
     * ActivityMain from the notification.
     */
    public static String SHOWBIGPLAYER = "showbigplayer";

    /**
     * These keys are non-final, so any caller can reassign them at runtime.
     */
    public static String CURRENT_DURATION = "currentDuration";
    public static String CURRENT_BUFFERING = "currentBuffering";
    public static String CURRENT_TOTAL_DURATION = "currentTotalDuration";
    public static boolean availableOwnAds = true;

    public static final String BASE_PACKAGE_NAME = "com.velrilix.musicagospel.";

    /**
     * Storage keys for the player; PLAYER_CURRENT_DATA and PLAYER_CURRENT_POSITION are the ones
     * the getters above read back.
     */
    public static final String PLAYER_LIST = "player_list";
    public static final String PLAYER_CURRENT_DATA = "player_current_data";
    public static final String PLAYER_CURRENT_INDEX = "player_current_index";
    public static final String PLAYER_CURRENT_MILLISECONDS = "player_current_time";
    public static final String PLAYER_CURRENT_POSITION = "player_current_position";
    public static final String PLAYER_START_AT_SECONDS = "player_start_at_seconds";
    /**
     * Mutable flags and the service intent shared across the player code; nothing in this class
     * sets them.
     */
    public static boolean playerServiceStarted = false;
    public static Intent serviceIntent;
    public static boolean playerShufleActive = false;

    public static final String PLAYER_BASE_SERVICE =
            "com.velrilix.musicagospel.";

    /**
     * Broadcast action strings; sender and receiver must use the same constant for a broadcast to
     * match.
     */
    public static final String PLAYER_SERVICE_UPDATE =
            "com.velrilix.musicagospel.UPDATE_PLAYER";

    public static final String PLAYER_SERVICE_FINISH =
            "com.velrilix.musicagospel.END_PLAYER";

    public static final String PLAYER_SERVICE_REFRESH_PLAY_PAUSE =
            "com.velrilix.musicagospel.action.UPDATE_PLAY_PAUSE";
    public static final String PLAYER_SERVICE_REFRESH_REPRO =
            "com.velrilix.musicagospel.action.UPDATE_REPRO";

    /**
     * Actions placed on the notification buttons' broadcast intents; NotificationHandler sends
     * each one to NotificationButtonsReceiver, which tells them apart by action.
     */
    public static final String NOTIFICATION_CLOSE = "com.velrilix.musicagospel.notification.CLOSE";
    public static final String NOTIFICATION_NEXT = "com.velrilix.musicagospel.notification.NEXT";
    public static final String NOTIFICATION_PAUSE = "com.velrilix.musicagospel.notification.PAUSE";
    public static final String NOTIFICATION_PLAY = "com.velrilix.musicagospel.notification.PLAY";
    public static final String NOTIFICATION_PREVIOUS = "com.velrilix.musicagospel.notification.PREVIOUS";

}
