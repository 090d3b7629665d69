/*
 * Creates, renames and deletes playlists in MediaStore.Audio.Playlists and adds or removes songs
 * in a playlist's Playlists.Members rows on the "external" volume. Each method is a single content
 * resolver call, or a query then an insert, and its returned uri or row count is discarded, so
 * callers get no sign of failure. Playlists are picked by _ID and songs by AUDIO_ID, both passed
 * as bound selection arguments.
 */
package com.melsatro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Changes the user's playlists through MediaStore.Audio.Playlists and Playlists.Members.
 */
public class PlaylistUtils {

    public static void addNewPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Appends the song at the end of the play order: one past the highest play_order, 1 for an
     * empty playlist.
     */
    public static void addSongToPlaylist(Context context, long songId, long playlistId) {
        // The members table is addressed per playlist, so the insert and the query below touch
        // only this playlist's rows.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Stays 1 when the cursor is null or the playlist has no members.
        int playOrder = 1;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                playOrder = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
        context.getContentResolver().insert(uri, values);
    }

    public static void renamePlaylist(Context context, String name, long playlistId) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // An id with no matching row updates nothing and raises no error.
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }

    public static void deletePlaylist(Context context, long playlistId) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }

    /**
     * Removes the song's entries from the playlist (every entry with that song id); the file stays.
     */
    public static void deleteSongFromPlaylist(Context context, long songId, long playlistId) {
        // Scoped by the playlist's members URI, so the same song in other playlists is untouched.
        context.getContentResolver().delete(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(songId)});
    }
}
