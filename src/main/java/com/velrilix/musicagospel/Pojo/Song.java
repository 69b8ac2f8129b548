/*
 * Carries one queue entry, filled by Gson from JSON whose keys match the field names; with no
 * setters or constructor, the getters only read what deserialization put there.
 */
package com.velrilix.musicagospel.Pojo;

/**
 * One song of the play queue, stored as JSON.
 */
public class Song {
    private String id;
    private String song;
    private String artist;
    private String album;
    private String image;
    private String url;

    public String getId() {
        return id;
    }

    /** The title. */
    public String getSong() {
        return song;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /** The artwork's address. */
    public String getImage() {
        return image;
    }

    /** The address of the audio. */
    public String getUrl() {
        return url;
    }
}
