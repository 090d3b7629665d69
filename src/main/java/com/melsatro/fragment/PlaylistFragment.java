/*
 * Supplies the playlist tab of ListTabFragment with the default menu and no sort. Each background
 * load asks ListHelper for the playlists with the recently added entry included. addNewPlaylist
 * writes a new playlist and then calls the base update, which reloads into the existing adapter. A
 * tap starts PlaylistDetailActivity with the playlist's id and name.
 */
package com.melsatro.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.activity.PlaylistDetailActivity;
import com.melsatro.adapter.PlaylistAdapter;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Playlist;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.PlaylistUtils;

import java.util.ArrayList;

/**
 * Lists the "Recently added" auto playlist and then the user's playlists, filtered from the
 * toolbar search box. A tap opens the playlist's songs; TabFragment's FAB adds a playlist.
 */
public class PlaylistFragment extends ListTabFragment<Playlist, PlaylistAdapter> implements PlaylistAdapter.ItemListener {

    @Override
    protected ArrayList<Playlist> loadItems() {
        // false keeps the recently added auto playlist at the head of the list and makes
        // ListHelper run its full recent-songs query just to count them.
        return ListHelper.getInstance().getPlayList(getActivity(), false);
    }

    @Override
    protected PlaylistAdapter createAdapter(ArrayList<Playlist> list) {
        return new PlaylistAdapter(getActivity(), list, this);
    }

    @Override
    protected void swap(PlaylistAdapter adapter, ArrayList<Playlist> list) {
        adapter.swap(list);
    }

    @Override
    protected void filter(PlaylistAdapter adapter, ArrayList<Playlist> list, String query) {
        adapter.setFilter(MusicPlayerUtils.filterPlaylistList(list, query));
    }

    /**
     * Asks for a name, creates the playlist and reloads the list.
     */
    public void addNewPlaylist() {
        DialogManager.showAddNewPlaylistDialog(getActivity(), new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                PlaylistUtils.addNewPlaylist(getActivity(), input.toString());
                // Runs only after the playlist is written, so the reload's query can see it; the
                // reload itself runs as a background task.
                update();
            }
        });
    }

    @Override
    public void onPlaylistClick(Playlist playlist) {
        Intent intent = new Intent(getActivity(), PlaylistDetailActivity.class);
        // For the recently added entry this is Constant.RECENTLY_ADDED_PLAYLIST_ID rather than a
        // media store row id.
        intent.putExtra("playlist_id_key", playlist.getPlaylistId());
        intent.putExtra("playlist_name_key", playlist.getPlaylistName());
        startActivity(intent);
    }
}
