package com.melsatro.model;

/**
 * Holds a playlist id, name and song count. Id -1 is the "Recently added" auto playlist
 * (Constant.RECENTLY_ADDED_PLAYLIST_ID); -101 is the callers' "create new playlist" row. Only the
 * name can change, so a renamed row can be shown in place.
 */
public class Playlist {

    private long playlistId;
    private String playlistName;
    private int count;

    public Playlist(long playlistId, String playlistName, int count) {
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.count = count;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public int getCount() {
        return count;
    }
}
