/*
 * Each public method builds a MediaStore query (a URI, a selection, and where the list has a sort,
 * an ORDER BY built from SortPreferences) and maps cursor rows to model objects. Songs go through
 * querySongs and albums through queryAlbums; playlists, artists, genres and folders read their
 * cursors inline, and countRows runs one extra query per playlist or genre for its song count.
 * songSortOrder and direction turn the stored sort field and type into SQL, and direction is
 * shared with the album and artist orders. Folders are not queried as such but grouped in memory
 * from song paths.
 */
package com.melsatro.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melsatro.Constant;
import com.melsatro.R;
import com.melsatro.model.Album;
import com.melsatro.model.Artist;
import com.melsatro.model.Folder;
import com.melsatro.model.Genre;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;
import com.melsatro.preferences.SortPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads every list from the device's media store (MediaStore.Audio, through the ContentResolver)
 * into model objects, fresh on each call. A null cursor (no storage permission, no provider) gives
 * an empty list, never a crash.
 */
public class ListHelper {

    /**
     * "Recently added" holds the newest songs by date added (ties: the later row first), at most
     * this many.
     */
    private static final int RECENTLY_ADDED_LIMIT = 50;

    /**
     * Paired with the argument "0", this keeps only rows whose IS_MUSIC flag is not zero; every
     * Media-URI query here passes that argument first.
     */
    private static final String MUSIC_SELECTION = MediaStore.Audio.Media.IS_MUSIC + " != ?";
    /**
     * Appended after text columns so SQLite compares them ignoring the case of ASCII letters, e.g.
     * "abba" sorts beside "ABBA" instead of after every capital.
     */
    private static final String NOCASE = " COLLATE NOCASE";

    private static ListHelper instance;

    /**
     * Created lazily on first call; it keeps no state.
     */
    public static ListHelper getInstance() {
        if (instance == null) {
            instance = new ListHelper();
        }
        return instance;
    }

    // Songs

    public ArrayList<Song> getAllSongList(Context context) {
        // Preferences are read on every call, so a sort saved by a fragment takes effect on its
        // next load.
        SortPreferences pref = SortPreferences.getInstance();
        // The plain Media URI keys rows by _ID, so that is the id column.
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC_SELECTION, new String[]{"0"},
                songSortOrder(pref.getSongSort(context), pref.getSongSortType(context)));
    }

    public ArrayList<Song> getSongInAlbum(Context context, long albumId) {
        SortPreferences pref = SortPreferences.getInstance();
        // The two placeholders are filled in order: "0" for IS_MUSIC, then the album id as text.
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC_SELECTION + " AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{"0", String.valueOf(albumId)},
                songSortOrder(pref.getSongInAlbumSort(context), pref.getSongInAlbumSortType(context)));
    }

    public ArrayList<Song> getSongInArtist(Context context, long artistId) {
        SortPreferences pref = SortPreferences.getInstance();
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC_SELECTION + " AND " + MediaStore.Audio.Media.ARTIST_ID + " = ?",
                new String[]{"0", String.valueOf(artistId)},
                songSortOrder(pref.getSongInArtistSort(context), pref.getSongInArtistSortType(context)));
    }

    public ArrayList<Song> getSongInGenres(Context context, long genreId) {
        SortPreferences pref = SortPreferences.getInstance();
        // The genre members URI keys rows by AUDIO_ID and gets no IS_MUSIC selection, so every
        // member row is returned.
        return querySongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MediaStore.Audio.Genres.Members.AUDIO_ID, null, null,
                songSortOrder(pref.getSongInGenresSort(context), pref.getSongInGenresSortType(context)));
    }

    /**
     * Songs directly in the folder (not in its sub-folders), matched on the parent of each DATA
     * path.
     */
    public ArrayList<Song> getSongFromFolder(Context context, String fullFolderPath) {
        SortPreferences pref = SortPreferences.getInstance();
        // All music is fetched in the stored folder order and filtered in memory, which keeps that
        // order in the result.
        ArrayList<Song> allSongs = querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID, MUSIC_SELECTION, new String[]{"0"},
                songSortOrder(pref.getSongInFolderSort(context), pref.getSongInFolderSortType(context)));
        ArrayList<Song> songList = new ArrayList<>();
        for (Song song : allSongs) {
            // An exact string match: "/sdcard/Music/Rock/a.mp3" has parent "/sdcard/Music/Rock",
            // which a folder path given as "/sdcard/Music/Rock/" would not equal.
            if (song.getPath() != null && fullFolderPath.equals(new File(song.getPath()).getParent())) {
                songList.add(song);
            }
        }
        return songList;
    }

    /**
     * The playlist's songs in play order. Id -1 (Constant.RECENTLY_ADDED_PLAYLIST_ID) gives the
     * recently added songs, newest first (see RECENTLY_ADDED_LIMIT).
     */
    public ArrayList<Song> getSongInPlaylist(Context context, long playlistId) {
        if (playlistId == Constant.RECENTLY_ADDED_PLAYLIST_ID) {
            // _ID DESC breaks ties between rows with the same DATE_ADDED so the order is stable.
            ArrayList<Song> songList = querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID, MUSIC_SELECTION, new String[]{"0"},
                    MediaStore.Audio.Media.DATE_ADDED + " DESC, " + MediaStore.Audio.Media._ID + " DESC");
            // With 120 songs the first 50 are kept; the new ArrayList copies them out of the
            // subList view.
            if (songList.size() > RECENTLY_ADDED_LIMIT) {
                return new ArrayList<>(songList.subList(0, RECENTLY_ADDED_LIMIT));
            }
            return songList;
        }
        // PLAY_ORDER ascending gives the playlist's own track order rather than any user sort.
        return querySongs(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
    }

    /**
     * The song stored at this file path, or null when the media store has none.
     */
    public Song getSongFromPath(Context context, String path) {
        // No IS_MUSIC filter and no sort order, so any audio row with this exact DATA value can
        // match.
        ArrayList<Song> songList = querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
        // When several rows share the path, the first the provider returns wins.
        return songList.size() > 0 ? songList.get(0) : null;
    }

    // Playlists, albums, artists, genres, folders

    /**
     * The user's playlists by name. forAddingSong false puts the "Recently added" auto playlist
     * first; true (a song is being added) leaves it out.
     */
    public ArrayList<Playlist> getPlayList(Context context, boolean forAddingSong) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        if (!forAddingSong) {
            // The count comes from running the full recently added query, so it never exceeds
            // RECENTLY_ADDED_LIMIT.
            playlists.add(new Playlist(Constant.RECENTLY_ADDED_PLAYLIST_ID,
                    context.getString(R.string.recently_added_playlist_name),
                    getSongInPlaylist(context, Constant.RECENTLY_ADDED_PLAYLIST_ID).size()));
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.NAME + NOCASE + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The id is read before countRows opens its own cursor on the playlist's members.
                long id = cursor.getLong(0);
                playlists.add(new Playlist(id, cursor.getString(1), countRows(context,
                        MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                        MediaStore.Audio.Playlists.Members.AUDIO_ID)));
            }
            cursor.close();
        }
        return playlists;
    }

    public ArrayList<Album> getAlbumList(Context context) {
        SortPreferences pref = SortPreferences.getInstance();
        // Computed once and used only for the primary key; secondary title keys stay ascending.
        String direction = direction(pref.getAlbumSortType(context));
        String sortOrder;
        switch (pref.getAlbumSort(context)) {
            case SortPreferences.SORT_ALBUM_BY_ARTIST:
                // Albums by the same artist fall back to title order A to Z whichever direction
                // was chosen.
                sortOrder = MediaStore.Audio.Albums.ARTIST + NOCASE + direction + ", "
                        + MediaStore.Audio.Albums.ALBUM + NOCASE + " ASC";
                break;
            case SortPreferences.SORT_ALBUM_BY_NUMBER_OF_SONGS:
                // Albums with equal song counts fall back to title order A to Z.
                sortOrder = MediaStore.Audio.Albums.NUMBER_OF_SONGS + direction + ", "
                        + MediaStore.Audio.Albums.ALBUM + NOCASE + " ASC";
                break;
            default:
                // Title, also for any stored value outside the constants.
                sortOrder = MediaStore.Audio.Albums.ALBUM + NOCASE + direction;
        }
        return queryAlbums(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, sortOrder);
    }

    /**
     * The albums on which a song by the artist appears, by title.
     */
    public ArrayList<Album> getAlbumInArtist(Context context, long artistId) {
        // The artist's albums URI returns album rows, read through the same projection as the full
        // album list.
        return queryAlbums(context, MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                MediaStore.Audio.Albums.ALBUM + NOCASE + " ASC");
    }

    public ArrayList<Artist> getArtistList(Context context) {
        SortPreferences pref = SortPreferences.getInstance();
        String direction = direction(pref.getArtistSortType(context));
        String sortOrder;
        // Only the number-of-songs constant is checked; every other stored value sorts by artist
        // name.
        if (pref.getArtistSort(context) == SortPreferences.SORT_ARTIST_BY_NUMBER_OF_SONGS) {
            sortOrder = MediaStore.Audio.Artists.NUMBER_OF_TRACKS + direction + ", "
                    + MediaStore.Audio.Artists.ARTIST + NOCASE + " ASC";
        } else {
            sortOrder = MediaStore.Audio.Artists.ARTIST + NOCASE + direction;
        }
        ArrayList<Artist> artists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS},
                null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indices follow the projection: 0 id, 1 name, 2 track count, 3 album
                // count.
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return artists;
    }

    /**
     * Genres by name with their song counts; a genre with no songs is left out.
     */
    public ArrayList<Genre> getGenresList(Context context) {
        ArrayList<Genre> genres = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                null, null, MediaStore.Audio.Genres.NAME + NOCASE + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Member rows are counted without an IS_MUSIC filter, so this count can differ
                // from the songs tab.
                int count = countRows(context, MediaStore.Audio.Genres.Members.getContentUri("external", id),
                        MediaStore.Audio.Genres.Members.AUDIO_ID);
                // Genres whose count is zero are skipped here rather than filtered in SQL.
                if (count > 0) {
                    genres.add(new Genre(id, cursor.getString(1), count));
                }
            }
            cursor.close();
        }
        return genres;
    }

    /**
     * The folders that directly hold songs (the parents of the songs' DATA paths), with their song
     * counts, by folder name and then path.
     */
    public ArrayList<Folder> getFolderList(Context context) {
        // Keys are full parent paths, so two folders with the same name under different parents
        // stay separate.
        Map<String, Integer> counts = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, MUSIC_SELECTION, new String[]{"0"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // "/sdcard/Music/a.mp3" gives "/sdcard/Music"; a bare "a.mp3" has no parent and is
                // skipped.
                String parent = path == null ? null : new File(path).getParent();
                if (parent != null) {
                    Integer count = counts.get(parent);
                    // The first song in a folder stores 1; each later one adds 1 to the stored
                    // count.
                    counts.put(parent, count == null ? 1 : count + 1);
                }
            }
            cursor.close();
        }
        ArrayList<Folder> folders = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // The display name is the last path segment, e.g. "Rock" for "/sdcard/Music/Rock".
            folders.add(new Folder(new File(entry.getKey()).getName(), entry.getKey(), entry.getValue()));
        }
        Collections.sort(folders, new Comparator<Folder>() {
            @Override
            public int compare(Folder a, Folder b) {
                // Names compare ignoring case; two folders both named "Rock" are then ordered by
                // their full paths, case-sensitively.
                int result = a.getRootFolderName().compareToIgnoreCase(b.getRootFolderName());
                return result != 0 ? result : a.getRootFolderPath().compareTo(b.getRootFolderPath());
            }
        });
        return folders;
    }

    // Query helpers

    /**
     * Reads songs from any audio URI; idColumn is _id for Media and audio_id for members URIs.
     */
    private ArrayList<Song> querySongs(Context context, Uri uri, String idColumn, String selection,
                                       String[] selectionArgs, String sortOrder) {
        ArrayList<Song> songList = new ArrayList<>();
        // The cursor reads below depend on this exact column order.
        String[] projection = {
                idColumn,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA
        };
        // A null selection and null arguments, as the members URIs pass, return every row of the
        // URI.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indices 0 to 7 match the projection order: id, title, artist id, artist, album
                // id, album, duration, path.
                songList.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getString(5),
                        cursor.getInt(6), cursor.getString(7)));
            }
            cursor.close();
        }
        return songList;
    }

    private ArrayList<Album> queryAlbums(Context context, Uri uri, String sortOrder) {
        ArrayList<Album> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM},
                null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return albums;
    }

    /**
     * Counts rows by opening a one-column cursor and reading getCount; a null cursor counts as 0.
     */
    private int countRows(Context context, Uri uri, String column) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Title order is used for any stored field outside the song constants; ties in artist or
     * duration order go by title.
     */
    private String songSortOrder(int sort, int sortType) {
        // Artist and duration orders add an ascending title key so ties come out alphabetically.
        String direction = direction(sortType);
        switch (sort) {
            case SortPreferences.SORT_SONG_BY_ARTIST:
                return MediaStore.Audio.Media.ARTIST + NOCASE + direction + ", "
                        + MediaStore.Audio.Media.TITLE + NOCASE + " ASC";
            case SortPreferences.SORT_SONG_BY_DURATION:
                return MediaStore.Audio.Media.DURATION + direction + ", "
                        + MediaStore.Audio.Media.TITLE + NOCASE + " ASC";
            default:
                // Also reached for any stored value that matches neither song constant.
                return MediaStore.Audio.Media.TITLE + NOCASE + direction;
        }
    }

    private String direction(int sortType) {
        // Any value other than SORT_BY_DESCENDING, including unset or unknown ones, sorts
        // ascending.
        return sortType == SortPreferences.SORT_BY_DESCENDING ? " DESC" : " ASC";
    }
}
