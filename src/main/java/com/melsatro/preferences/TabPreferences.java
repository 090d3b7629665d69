/*
 * Keeps, for six library tabs (track, album, artist, genre, playlist and folder), whether each is
 * shown and which position it takes, in one private SharedPreferences file. Every visibility key
 * defaults to true, and the index keys default to 0 through 5 in that order, so before anything is
 * stored all six tabs are shown in that fixed sequence. Setters store any value without checking
 * that indexes stay distinct or in range. Every method fetches the file from its Context before
 * use.
 */
package com.melsatro.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class TabPreferences {

    /**
     * Created lazily by getInstance; the constructor is public, but all objects read the same
     * file.
     */
    private static TabPreferences instance;
    private static final String PREFERENCE_NAME = "TabPreference";
    /**
     * Reassigned by every method before it is read, so it holds only the latest handle.
     */
    private SharedPreferences pref;

    public static TabPreferences getInstance() {
        if (instance == null) {
            instance = new TabPreferences();
        }
        return instance;
    }

    public TabPreferences() {

    }

    public boolean isTrackOpen(Context mContext) {
        // Renaming a key string orphans values saved under the old name.
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A tab counts as shown until false has been stored for it.
        return pref.getBoolean("TrackOpen", true);
    }

    public void setTrackOpen(Context mContext, boolean open) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("TrackOpen", open);
        editor.apply();
    }

    public boolean isAlbumOpen(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Like every is*Open getter here, this returns true when the key is missing.
        return pref.getBoolean("AlbumOpen", true);
    }

    public void setAlbumOpen(Context mContext, boolean open) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AlbumOpen", open);
        editor.apply();
    }

    public boolean isArtistOpen(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean("ArtistOpen", true);
    }

    public void setArtistOpen(Context mContext, boolean open) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ArtistOpen", open);
        editor.apply();
    }

    public boolean isGenreOpen(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean("GenreOpen", true);
    }

    public void setGenreOpen(Context mContext, boolean open) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("GenreOpen", open);
        editor.apply();
    }

    public boolean isPlaylistOpen(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean("PlaylistOpen", true);
    }

    public void setPlaylistOpen(Context mContext, boolean open) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("PlaylistOpen", open);
        editor.apply();
    }

    public boolean isFolderOpen(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean("FolderOpen", true);
    }

    public void setFolderOpen(Context mContext, boolean open) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FolderOpen", open);
        editor.apply();
    }

    public int loadTrackIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Default 0 puts tracks first; each load*Index default is a distinct number from 0 to 5.
        return pref.getInt("TrackIndex",0);
    }

    /**
     * Setting one index alone can leave duplicates: on defaults, setTrackIndex with 1 leaves
     * tracks and albums both at 1.
     */
    public void setTrackIndex(Context mContext, int index) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("TrackIndex", index);
        editor.apply();
    }

    public int loadAlbumIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Default 1, the second position.
        return pref.getInt("AlbumIndex",1);
    }

    /**
     * Any int is stored, including negatives or values above 5.
     */
    public void setAlbumIndex(Context mContext, int index) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("AlbumIndex", index);
        editor.apply();
    }

    public int loadArtistIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Artists default to position 2, after tracks (0) and albums (1).
        return pref.getInt("ArtistIndex",2);
    }

    public void setArtistIndex(Context mContext, int index) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ArtistIndex", index);
        editor.apply();
    }

    public int loadGenreIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Default 3, so genres follow artists until an index is stored.
        return pref.getInt("GenreIndex",3);
    }

    public void setGenreIndex(Context mContext, int index) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("GenreIndex", index);
        editor.apply();
    }

    public int loadPlaylistIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Default 4, one before folders at 5.
        return pref.getInt("PlaylistIndex",4);
    }

    public void setPlaylistIndex(Context mContext, int index) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("PlaylistIndex", index);
        editor.apply();
    }

    public int loadFolderIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Default 5 makes folders last among the six tabs.
        return pref.getInt("FolderIndex",5);
    }

    public void setFolderIndex(Context mContext, int index) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("FolderIndex", index);
        editor.apply();
    }
}
