package com.velrilix.musicagospel.Pojo;

/**
 * The artist shown by the artist screens of the larger program (Config.CURRENT_ARTIST).
 */
public class Artist {
}
