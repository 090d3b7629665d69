/*
 * Holds one track's metadata (song id, title, artist and album ids and names, duration and file
 * path), fixed by the constructor and read through getters. stableId is the one value outside the
 * constructor: it stays 0 until setStableId is called and can be changed any number of times.
 */
package com.melsatro.model;

public class Song {

    private long stableId;
    private long songId;
    private String title;
    private long artistId;
    private String artistName;
    private long albumId;
    private String albumName;
    private int duration;
    private String path;

    public Song(long songId, String title, long artistId, String artistName, long albumId, String albumName, int duration, String path) {
        this.songId = songId;
        this.title = title;
        this.artistId = artistId;
        this.artistName = artistName;
        this.albumId = albumId;
        this.albumName = albumName;
        this.duration = duration;
        this.path = path;
    }

    public long getSongId() {
        return songId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getDuration() {
        return duration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getPath() {
        return path;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getArtistId() {
        return artistId;
    }

    /**
     * No check ties this value to songId or keeps it unique across songs.
     */
    public void setStableId(long stableId) {
        this.stableId = stableId;
    }

    public long getStableId() {
        return stableId;
    }
}
