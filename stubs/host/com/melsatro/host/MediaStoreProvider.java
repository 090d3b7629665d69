// Stand-in for the device's media store (android.provider.MediaStore.Audio, authority "media",
// volume "external") under Robolectric. Rows are kept in memory and answered with MatrixCursor,
// not Android's SQLite (its native code is missing on Arm machines here). The audio rows come only
// from scanning audio files with jaudiotagger; albums, artists and genres are derived from them on
// each query, as the real store's views are.
package com.melsatro.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] AUDIO = {"_id", "_data", "_display_name", "_size", "mime_type",
            "title", "artist", "artist_id", "album", "album_id", "album_artist", "genre", "genre_id",
            "duration", "track", "year", "date_added", "date_modified", "is_music", "is_ringtone"};
    private static final String[] ALBUMS = {"_id", "album_id", "album", "artist", "artist_id",
            "numsongs", "album_art"};
    private static final String[] ARTISTS = {"_id", "artist", "number_of_albums", "number_of_tracks"};
    private static final String[] GENRES = {"_id", "name"};
    private static final String[] PLAYLISTS = {"_id", "name", "_data", "date_added", "date_modified"};
    private static final String[] MEMBERS = {"_id", "audio_id", "playlist_id", "play_order"};

    private final List<Map<String, Object>> audio = new ArrayList<>();
    private final List<Map<String, Object>> playlists = new ArrayList<>();
    private final List<Map<String, Object>> members = new ArrayList<>();
    private final Map<String, Long> albumIds = new HashMap<>(), artistIds = new HashMap<>(),
            genreIds = new HashMap<>();
    private long nextAudio = 1, nextPlaylist = 1, nextMember = 1;

    static {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A song's mime type (RingtoneManager checks it); null for other URIs. */
    @Override
    public synchronized String getType(Uri uri) {
        List<Map<String, Object>> rows = select(uri);
        // This stub gives null for anything but a single audio row. Android's media store also
        // gives a directory or item type for its other content URIs.
        return segments(uri).size() == 2 && segments(uri).get(0).equals("media") && !rows.isEmpty()
                ? (String) rows.get(0).get("mime_type") : null;
    }

    /**
     * Reads an audio file, or every file under a folder, into the store, as the media scanner
     * does. A file read before keeps its row and _id; a file that no longer exists loses its row.
     * Returns the file's content Uri (null for a folder or a file that isn't audio).
     */
    public synchronized Uri scan(File file) {
        file = file.getAbsoluteFile();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            Arrays.sort(files);
            for (File f : files) scan(f);
            return null;
        }
        Map<String, Object> row = find(audio, "_data", file.getAbsolutePath());
        if (!file.exists()) {
            if (row != null) delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, num(row.get("_id"))), null, null);
            return null;
        }
        AudioFile af;
        try {
            af = AudioFileIO.read(file);
        } catch (Exception e) {
            return null;
        }
        Tag tag = af.getTag();
        String name = file.getName();
        String title = text(tag, FieldKey.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        String artist = text(tag, FieldKey.ARTIST, "<unknown>");
        String album = text(tag, FieldKey.ALBUM, file.getParentFile().getName());
        String albumArtist = text(tag, FieldKey.ALBUM_ARTIST, null);
        String genre = text(tag, FieldKey.GENRE, null);
        long duration = Math.round(af.getAudioHeader().getPreciseTrackLength() * 1000);
        long now = System.currentTimeMillis() / 1000;

        Map<String, Object> values = new LinkedHashMap<>();
        for (String c : AUDIO) values.put(c, null);
        values.put("_id", row == null ? nextAudio++ : row.get("_id"));
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        // The type comes from the file extension, so anything but .mp3 becomes audio/ plus the
        // extension, for example audio/m4a. Android's scanner uses registered MIME types such as
        // audio/mp4.
        values.put("mime_type", "audio/" + (name.endsWith(".mp3") ? "mpeg" : name.substring(name.lastIndexOf('.') + 1)));
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", id(artistIds, artist));
        values.put("album", album);
        // Like the real store's album key: the album name with its album artist, or with its
        // folder when the album artist is unknown.
        values.put("album_id", id(albumIds, album + '\0' + (albumArtist != null ? albumArtist : file.getParent())));
        values.put("album_artist", albumArtist);
        values.put("genre", genre);
        values.put("genre_id", genre == null ? null : id(genreIds, genre));
        values.put("duration", duration);
        values.put("track", leadingNumber(text(tag, FieldKey.TRACK, null)));
        values.put("year", leadingNumber(text(tag, FieldKey.YEAR, null)));
        values.put("date_added", row == null ? now : row.get("date_added"));
        values.put("date_modified", file.lastModified() / 1000);
        // Every scanned file is marked as music and never as a ringtone. On a device the scanner
        // sets these flags by the folder a file is in.
        values.put("is_music", 1);
        values.put("is_ringtone", 0);
        if (row == null) {
            audio.add(row = values);
        } else {
            row.putAll(values);
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, num(row.get("_id")));
        // The host's media player is told each song's length, so MusicService can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), uri),
                new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        return uri;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = select(uri);
        rows.removeIf(Sql.where(selection, selectionArgs).negate());
        if (sortOrder == null && isMembers(uri)) sortOrder = "play_order";
        if (sortOrder != null) rows.sort(Sql.orderBy(sortOrder));
        String[] columns = columns(uri);
        if (projection == null) projection = columns;
        for (String c : projection) {
            if (columns.length > 0 && !Arrays.asList(columns).contains(c)) throw new IllegalArgumentException("no such column: " + c);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < values.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> s = segments(uri);
        if (s.size() == 1 && s.get(0).equals("playlists")) {
            long now = System.currentTimeMillis() / 1000;
            Map<String, Object> row = row(PLAYLISTS, nextPlaylist++, values);
            if (row.get("date_added") == null) row.put("date_added", now);
            if (row.get("date_modified") == null) row.put("date_modified", now);
            playlists.add(row);
            return ContentUris.withAppendedId(uri, num(row.get("_id")));
        }
        if (isMembers(uri) && s.size() == 3) {
            long playlist = Long.parseLong(s.get(1));
            Map<String, Object> row = row(MEMBERS, nextMember++, values);
            row.put("playlist_id", playlist);
            if (row.get("play_order") == null) {
                long last = 0;
                for (Map<String, Object> m : members) {
                    if (num(m.get("playlist_id")) == playlist) last = Math.max(last, num(m.get("play_order")));
                }
                row.put("play_order", last + 1);
            }
            members.add(row);
            return ContentUris.withAppendedId(uri, num(row.get("_id")));
        }
        // In this stub only playlists and their members can be inserted. An audio row, which
        // Android's media store accepts, throws here.
        throw new UnsupportedOperationException("insert " + uri);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if ("true".equals(uri.getQueryParameter("move"))) {
            // Playlists.Members.moveItem: .../members/<from>?move=true with play_order = <to>,
            // both positions in play order.
            List<String> s = segments(uri);
            List<Map<String, Object>> list = select(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(s.get(1))));
            list.sort(Sql.orderBy("play_order"));
            int from = Integer.parseInt(s.get(3)), to = values.getAsInteger("play_order");
            if (from < 0 || to < 0 || from >= list.size() || to >= list.size()) return 0;
            List<Object> orders = new ArrayList<>();
            for (Map<String, Object> m : list) orders.add(m.get("play_order"));
            list.add(to, list.remove(from));
            for (int i = 0; i < list.size(); i++) find(members, "_id", list.get(i).get("_id")).put("play_order", orders.get(i));
            return 1;
        }
        List<Map<String, Object>> table = table(uri);
        if (table == null) return 0;
        Set<Long> ids = ids(uri, selection, selectionArgs);
        for (Map<String, Object> row : table) {
            if (ids.contains(num(row.get("_id")))) put(row, values);
        }
        return ids.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Map<String, Object>> table = table(uri);
        if (table == null) return 0;
        Set<Long> ids = ids(uri, selection, selectionArgs);
        table.removeIf(row -> ids.contains(num(row.get("_id"))));
        // As the real store's triggers do: a deleted song or playlist leaves no playlist members.
        if (table == audio) members.removeIf(m -> ids.contains(num(m.get("audio_id"))));
        if (table == playlists) members.removeIf(m -> ids.contains(num(m.get("playlist_id"))));
        return ids.size();
    }

    /** The path after "external/audio", e.g. [playlists, 3, members]; empty for other URIs. */
    private static List<String> segments(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.size() > 2 && s.get(1).equals("audio") ? s.subList(2, s.size()) : new ArrayList<String>();
    }

    private static boolean isMembers(Uri uri) {
        List<String> s = segments(uri);
        return s.size() >= 3 && s.get(0).equals("playlists");
    }

    /** The stored table that update and delete change, or null for a derived or unknown one. */
    private List<Map<String, Object>> table(Uri uri) {
        List<String> s = segments(uri);
        if (s.isEmpty()) return null;
        if (s.get(0).equals("media")) return audio;
        if (s.get(0).equals("playlists")) return s.size() <= 2 ? playlists : members;
        return null;
    }

    private Set<Long> ids(Uri uri, String selection, String[] selectionArgs) {
        Set<Long> ids = new HashSet<>();
        Predicate<Map<String, Object>> where = Sql.where(selection, selectionArgs);
        for (Map<String, Object> row : select(uri)) {
            if (where.test(row)) ids.add(num(row.get("_id")));
        }
        return ids;
    }

    private String[] columns(Uri uri) {
        List<String> s = segments(uri);
        if (s.isEmpty()) return new String[0];
        switch (s.get(0)) {
            case "media": return AUDIO;
            case "albums": return ALBUMS;
            case "artists": return s.size() > 2 ? ALBUMS : ARTISTS;
            case "genres": return s.size() > 2 ? join(AUDIO, "audio_id", "genre_id") : GENRES;
            case "playlists": return s.size() > 2 ? join(AUDIO, "audio_id", "playlist_id", "play_order") : PLAYLISTS;
            default: return new String[0];
        }
    }

    /** The rows a URI names (a copy of the list; derived rows are built fresh). */
    private List<Map<String, Object>> select(Uri uri) {
        List<String> s = segments(uri);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (s.isEmpty()) return rows;
        switch (s.get(0)) {
            case "media":
                rows.addAll(audio);
                break;
            case "albums":
                rows.addAll(albums(audio));
                break;
            case "artists":
                if (s.size() > 2) {
                    rows.addAll(albums(filter(audio, "artist_id", s.get(1))));
                } else {
                    rows.addAll(group(audio, "artist_id", ARTISTS));
                }
                break;
            case "genres":
                if (s.size() > 2) {
                    for (Map<String, Object> a : filter(audio, "genre_id", s.get(1))) {
                        Map<String, Object> row = new LinkedHashMap<>(a);
                        row.put("audio_id", a.get("_id"));
                        rows.add(row);
                    }
                } else {
                    rows.addAll(group(filter(audio, "genre_id", null), "genre_id", GENRES));
                }
                break;
            case "playlists":
                if (s.size() > 2) {
                    for (Map<String, Object> m : filter(members, "playlist_id", s.get(1))) {
                        Map<String, Object> a = find(audio, "_id", m.get("audio_id"));
                        if (a == null) continue;
                        Map<String, Object> row = new LinkedHashMap<>(a);
                        row.putAll(m);
                        rows.add(row);
                    }
                } else {
                    rows.addAll(playlists);
                }
                break;
            default:
                return rows;
        }
        if (s.size() == 2 || s.size() == 4) rows = filter(rows, "_id", s.get(s.size() - 1));
        return rows;
    }

    private List<Map<String, Object>> albums(List<Map<String, Object>> songs) {
        Collection<Map<String, Object>> albums = group(songs, "album_id", ALBUMS);
        for (Map<String, Object> a : albums) a.put("album_id", a.get("_id"));
        return new ArrayList<>(albums);
    }

    /**
     * One row per distinct key value among the songs: _id = the key, the other columns from the
     * first song (a genre's name from its genre), and the counts numsongs, number_of_tracks and
     * number_of_albums where the columns hold them.
     */
    private static Collection<Map<String, Object>> group(List<Map<String, Object>> songs, String key, String[] columns) {
        Map<Object, Map<String, Object>> groups = new LinkedHashMap<>();
        Map<Object, Integer> tracks = new HashMap<>();
        Map<Object, Set<Object>> albums = new HashMap<>();
        for (Map<String, Object> song : songs) {
            Object k = song.get(key);
            if (!groups.containsKey(k)) {
                Map<String, Object> g = new LinkedHashMap<>();
                for (String c : columns) g.put(c, song.get(c.equals("name") ? "genre" : c));
                g.put("_id", k);
                groups.put(k, g);
                tracks.put(k, 0);
                albums.put(k, new HashSet<>());
            }
            tracks.put(k, tracks.get(k) + 1);
            albums.get(k).add(song.get("album_id"));
        }
        for (Map.Entry<Object, Map<String, Object>> e : groups.entrySet()) {
            for (String c : new String[]{"numsongs", "number_of_tracks", "number_of_albums"}) {
                if (e.getValue().containsKey(c)) e.getValue().put(c, c.equals("number_of_albums") ? albums.get(e.getKey()).size() : tracks.get(e.getKey()));
            }
        }
        return groups.values();
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, String column, String value) {
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Object v = row.get(column);
            if (value == null ? v != null : v != null && v.toString().equals(value)) kept.add(row);
        }
        return kept;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String column, Object value) {
        for (Map<String, Object> row : rows) {
            if (value != null && row.get(column) != null && row.get(column).toString().equals(value.toString())) return row;
        }
        return null;
    }

    private static Map<String, Object> row(String[] columns, long id, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String c : columns) row.put(c, null);
        row.put("_id", id);
        put(row, values);
        return row;
    }

    private static void put(Map<String, Object> row, ContentValues values) {
        for (String key : values.keySet()) {
            Object v = values.get(key);
            row.put(key, v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v);
        }
    }

    private static String[] join(String[] columns, String... more) {
        List<String> all = new ArrayList<>(Arrays.asList(columns));
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[0]);
    }

    private static long id(Map<String, Long> ids, String key) {
        Long id = ids.get(key);
        if (id == null) ids.put(key, id = (long) ids.size() + 1);
        return id;
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString());
    }

    private static String text(Tag tag, FieldKey key, String fallback) {
        try {
            String v = tag.getFirst(key).trim();
            return v.isEmpty() ? fallback : v;
        } catch (RuntimeException e) {
            // No tag, or a tag format without this field.
            return fallback;
        }
    }

    private static Integer leadingNumber(String s) {
        Matcher m = Pattern.compile("^\\d+").matcher(s == null ? "" : s);
        return m.find() ? Integer.valueOf(m.group()) : null;
    }
}
