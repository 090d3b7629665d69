/*
 * Read-only holder for one artist: an id, a name and counts of tracks and albums, all set once by
 * the constructor and returned unchanged by the getters, with no validation.
 */
package com.melsatro.model;

public class Artist {

    private long artistId;
    private String artistName;
    private int numberOfTrack;
    private int numberOfAlbum;

    public Artist(long artistId, String artistName, int numberOfTrack, int numberOfAlbum) {
        this.artistId = artistId;
        this.artistName = artistName;
        this.numberOfTrack = numberOfTrack;
        this.numberOfAlbum = numberOfAlbum;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNumberOfTrack() {
        return numberOfTrack;
    }

    public int getNumberOfAlbum() {
        return numberOfAlbum;
    }

}
