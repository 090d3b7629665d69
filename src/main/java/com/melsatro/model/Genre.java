/*
 * Read-only record pairing a genre id and name with a count, set once by the constructor and
 * returned as stored by the getters.
 */
package com.melsatro.model;

public class Genre {

    private long genreId;
    private String genreName;
    private int count;

    public Genre(long genreId, String genreName, int count) {
        this.genreId = genreId;
        this.genreName = genreName;
        this.count = count;
    }

    public long getGenreId() {
        return genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    public int getCount() {
        return count;
    }
}
