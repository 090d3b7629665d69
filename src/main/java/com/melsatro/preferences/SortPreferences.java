/*
 * Stores, for seven lists, which field to sort by and in which direction, as pairs of int keys in
 * one private SharedPreferences file. The lists are the song, album and artist tabs and the songs
 * inside an album, artist, genre or folder; those last four use the song field codes. Every getter
 * falls back to sorting by title in ascending order when its key is missing, and every method
 * fetches the file from its Context before use. Setters store any int without checking it against
 * the constants.
 */
package com.melsatro.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SortPreferences {

    /**
     * Song field codes, also used for the songs shown inside albums, artists, genres and folders.
     */
    public static final int SORT_SONG_BY_TITLE = 0;
    public static final int SORT_SONG_BY_ARTIST = 1;
    public static final int SORT_SONG_BY_DURATION = 2;

    /**
     * Album codes reuse the values 0 to 2, so a stored number only has meaning together with the
     * key it was saved under.
     */
    public static final int SORT_ALBUM_BY_TITLE = 0;
    public static final int SORT_ALBUM_BY_ARTIST = 1;
    public static final int SORT_ALBUM_BY_NUMBER_OF_SONGS = 2;

    /**
     * Artists have only two codes, and 1 here means number of songs, while 1 means artist in the
     * song and album groups.
     */
    public static final int SORT_ARTIST_BY_TITLE = 0;
    public static final int SORT_ARTIST_BY_NUMBER_OF_SONGS = 1;

    /**
     * Directions start at 1, so a stored 0 matches neither SORT_BY_ASCENDING nor
     * SORT_BY_DESCENDING.
     */
    public static final int SORT_BY_ASCENDING = 1;
    public static final int SORT_BY_DESCENDING = 2;

    /**
     * Created lazily by getInstance; the public constructor can still make separate objects, and
     * all of them read the same file.
     */
    private static SortPreferences instance;
    private static final String PREFERENCE_NAME = "SortPreference";
    /**
     * Reassigned by every method before it is read, so it only holds the latest handle.
     */
    private SharedPreferences pref;

    public static SortPreferences getInstance() {
        if (instance == null) {
            instance = new SortPreferences();
        }
        return instance;
    }

    public SortPreferences() {

    }

    // Song sort

    public int getSongSort(Context mContext) {
        // Renaming a key string orphans sort choices already saved under the old name.
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // SORT_SONG_BY_TITLE (0) is returned until setSongSort has stored a value.
        return pref.getInt("SongSort", SORT_SONG_BY_TITLE);
    }

    /**
     * The raw int is stored, so an album code passed here reads back as the song code with the
     * same number. For example, SORT_ALBUM_BY_NUMBER_OF_SONGS (2) comes back as
     * SORT_SONG_BY_DURATION.
     */
    public void setSongSort(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongSort", mValue);
        editor.apply();
    }

    public int getSongSortType(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Direction lives in its own key, so changing the field with setSongSort keeps the stored
        // direction.
        return pref.getInt("SongSortType", SORT_BY_ASCENDING);
    }

    public void setSongSortType(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongSortType", mValue);
        editor.apply();
    }

    // Album sort

    public int getAlbumSort(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults to SORT_ALBUM_BY_TITLE, which shares the value 0 with the song title code.
        return pref.getInt("AlbumSort", SORT_ALBUM_BY_TITLE);
    }

    public void setAlbumSort(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("AlbumSort", mValue);
        editor.apply();
    }

    public int getAlbumSortType(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Ascending by default, like every other direction key in this class.
        return pref.getInt("AlbumSortType", SORT_BY_ASCENDING);
    }

    public void setAlbumSortType(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("AlbumSortType", mValue);
        editor.apply();
    }

    // Artist sort

    public int getArtistSort(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Only codes 0 and 1 are defined for artists, so a stored 2 matches no artist constant.
        return pref.getInt("ArtistSort", SORT_ARTIST_BY_TITLE);
    }

    public void setArtistSort(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ArtistSort", mValue);
        editor.apply();
    }

    public int getArtistSortType(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getInt("ArtistSortType", SORT_BY_ASCENDING);
    }

    public void setArtistSortType(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ArtistSortType", mValue);
        editor.apply();
    }

    // Song in album sort

    public int getSongInAlbumSort(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Songs inside an album use the song codes under their own key, separate from SongSort, so
        // each list keeps its own order setting.
        return pref.getInt("SongInAlbumSort", SORT_SONG_BY_TITLE);
    }

    public void setSongInAlbumSort(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongInAlbumSort", mValue);
        editor.apply();
    }

    public int getSongInAlbumSortType(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Direction for songs inside an album, independent of SongSortType.
        return pref.getInt("SongInAlbumSortType", SORT_BY_ASCENDING);
    }

    public void setSongInAlbumSortType(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongInAlbumSortType", mValue);
        editor.apply();
    }

    // Song in artist sort

    public int getSongInArtistSort(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Same song codes again, under a key of its own for songs shown per artist.
        return pref.getInt("SongInArtistSort", SORT_SONG_BY_TITLE);
    }

    public void setSongInArtistSort(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongInArtistSort", mValue);
        editor.apply();
    }

    public int getSongInArtistSortType(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getInt("SongInArtistSortType", SORT_BY_ASCENDING);
    }

    public void setSongInArtistSortType(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongInArtistSortType", mValue);
        editor.apply();
    }

    // Song in genre sort

    public int getSongInGenresSort(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The key is spelled with Genres; the getter and setter must use the exact same string to
        // share a value.
        return pref.getInt("SongInGenresSort", SORT_SONG_BY_TITLE);
    }

    public void setSongInGenresSort(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongInGenresSort", mValue);
        editor.apply();
    }

    public int getSongInGenresSortType(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getInt("SongInGenresSortType", SORT_BY_ASCENDING);
    }

    public void setSongInGenresSortType(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongInGenresSortType", mValue);
        editor.apply();
    }

    // Song in folder sort

    public int getSongInFolderSort(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Songs inside a folder follow the same scheme: song codes, with title and ascending as
        // the defaults.
        return pref.getInt("SongInFolderSort", SORT_SONG_BY_TITLE);
    }

    public void setSongInFolderSort(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongInFolderSort", mValue);
        editor.apply();
    }

    public int getSongInFolderSortType(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getInt("SongInFolderSortType", SORT_BY_ASCENDING);
    }

    public void setSongInFolderSortType(Context mContext, int mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongInFolderSortType", mValue);
        editor.apply();
    }
}
