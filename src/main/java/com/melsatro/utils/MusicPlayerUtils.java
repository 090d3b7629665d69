/*
 * Turns song lists into id arrays, narrows each model list to the items whose name matches a
 * search query, and builds album art URIs. All six filters go through matches, which lowercases
 * both sides in the default locale; a null query throws there, so callers must pass at least "".
 * getAlbumArtUriFromSongId looks up the song's album id in the media store and then builds the URI
 * with getAlbumArtUriFromAlbumId, so both methods give URIs of the same form.
 */
package com.melsatro.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melsatro.model.Album;
import com.melsatro.model.Artist;
import com.melsatro.model.Folder;
import com.melsatro.model.Genre;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Song id arrays, search filters for each list and album art URIs.
 */
public class MusicPlayerUtils {

    /**
     * Base for every album art URI; the album id is appended as the last path segment.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * The song ids in list order.
     */
    public static long[] getAllSongId(ArrayList<Song> songList) {
        // Sized to the list, so an empty list gives an empty array and index i always matches list
        // position i.
        long[] songIds = new long[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            songIds[i] = songList.get(i).getSongId();
        }
        return songIds;
    }

    // Filters: a new list, in the given order, of the items whose name(s) hold the query, case
    // ignored. An empty query keeps every item.

    public static ArrayList<Song> filterSongList(ArrayList<Song> songList, String query) {
        ArrayList<Song> result = new ArrayList<>();
        for (Song song : songList) {
            // A song is kept if either its title or its artist matches; e.g. query "mi" keeps
            // every song by "Mira", whatever its title.
            if (matches(song.getTitle(), query) || matches(song.getArtistName(), query)) {
                result.add(song);
            }
        }
        return result;
    }

    public static ArrayList<Album> filterAlbumList(ArrayList<Album> albumList, String query) {
        ArrayList<Album> result = new ArrayList<>();
        for (Album album : albumList) {
            if (matches(album.getAlbumName(), query)) {
                result.add(album);
            }
        }
        return result;
    }

    public static ArrayList<Artist> filterArtistList(ArrayList<Artist> artistList, String query) {
        ArrayList<Artist> result = new ArrayList<>();
        for (Artist artist : artistList) {
            if (matches(artist.getArtistName(), query)) {
                result.add(artist);
            }
        }
        return result;
    }

    public static ArrayList<Genre> filterGenresList(ArrayList<Genre> genreList, String query) {
        ArrayList<Genre> result = new ArrayList<>();
        for (Genre genre : genreList) {
            if (matches(genre.getGenreName(), query)) {
                result.add(genre);
            }
        }
        return result;
    }

    public static ArrayList<Playlist> filterPlaylistList(ArrayList<Playlist> playlistList, String query) {
        ArrayList<Playlist> result = new ArrayList<>();
        for (Playlist playlist : playlistList) {
            if (matches(playlist.getPlaylistName(), query)) {
                result.add(playlist);
            }
        }
        return result;
    }

    public static ArrayList<Folder> filterFolderList(ArrayList<Folder> folderList, String query) {
        ArrayList<Folder> result = new ArrayList<>();
        for (Folder folder : folderList) {
            // Folders are matched only on the root folder name, not on any other part of their
            // path.
            if (matches(folder.getRootFolderName(), query)) {
                result.add(folder);
            }
        }
        return result;
    }

    /**
     * A null name never matches, even for an empty query, so items without a name are dropped from
     * every filter; otherwise "" is contained in any string, and e.g. "CEDAR" matches "ced"
     * because both sides are lowercased.
     */
    private static boolean matches(String text, String query) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
    }

    /**
     * content://media/external/audio/albumart/<albumId>
     */
    public static Uri getAlbumArtUriFromAlbumId(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }

    /**
     * The album art URI of the song's album, or null when the media store has no such song.
     */
    public static Uri getAlbumArtUriFromSongId(Context context, long songId) {
        Uri uri = null;
        // Only ALBUM_ID is projected, so it is column 0 below; the song id is bound as a selection
        // argument rather than joined into the SQL.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(songId)}, null);
        // A null cursor and a cursor with no rows both leave uri null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = getAlbumArtUriFromAlbumId(cursor.getLong(0));
            }
            // Closed on both paths once the cursor is non-null, whether or not a row was found.
            cursor.close();
        }
        return uri;
    }
}
