package com.melsatro.model;

/**
 * Holds one album's id and name as given; there are no setters, so values never change after
 * construction.
 */
public class Album {

    private long albumId;
    private String albumName;

    public Album(long albumId, String albumName) {
        this.albumId = albumId;
        this.albumName = albumName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }
}
