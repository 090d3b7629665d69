/*
 * Shows the current play queue, read from Preferences, as a drag-and-drop list. Rows are redrawn
 * when the media service connects, when playback state changes and when metadata changes. The
 * floating button offers to save the whole queue into an existing playlist or to create a new one.
 */
package com.melsatro.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.BaseActivity;
import com.melsatro.adapter.SongQueueAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.helper.ThemeHelper;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.PlaylistUtils;

import java.util.ArrayList;

public class QueueActivity extends BaseActivity {

    /**
     * Built once in onCreate. Every later callback uses it without a null check.
     */
    private SongQueueAdapter songAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_queue);

        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(this, imgBackgroundTheme);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.drawer_play_queue));

        // The queue is read once when the screen opens. Later changes only redraw rows and do not
        // reload this list.
        ArrayList<Song> songList = Preferences.getInstance().loadCurrentSongList(this);

        //Just for manual update adapter in drag and drop
        if (songList != null && songList.size() > 0) {
            // Stable ids follow queue positions. A four-song queue gets 0 to 3.
            for(int i = 0; i < songList.size(); i++) {
                songList.get(i).setStableId(i);
            }
        }
        songAdapter = new SongQueueAdapter(this, songList);

        RecyclerViewDragDropManager dragMgr = new RecyclerViewDragDropManager();

        RecyclerView songListView = (RecyclerView) findViewById(R.id.songList);
        songListView.addItemDecoration(new SimpleDividerItemDecoration(this));
        songListView.setLayoutManager(new LinearLayoutManager(this));
        songListView.setAdapter(dragMgr.createWrappedAdapter(songAdapter));

        // Attaching the drag manager after setting the wrapped adapter is what enables row
        // dragging.
        dragMgr.attachRecyclerView(songListView);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddToPlaylistDialog();
            }
        });

        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow closes the screen and marks the item as handled.
                finish();
                isConsume = true;
                break;
            default:
                isConsume = super.onOptionsItemSelected(item);
        }

        return isConsume;
    }

    @Override
    protected void serviceConnected(MediaControllerCompat mediaControllerCompat) {
        super.serviceConnected(mediaControllerCompat);

        // Once the service connects, every row is redrawn.
        songAdapter.notifyDataSetChanged();
    }

    @Override
    protected void playbackStateChanged(PlaybackStateCompat state) {
        super.playbackStateChanged(state);

        if (state != null) {
            // A playback state change redraws only the row at the stored song index.
            songAdapter.notifyItemChanged(Preferences.getInstance().loadSongIndex(this));
        }
    }

    @Override
    protected void metadataChanged(MediaMetadataCompat metadata) {
        super.metadataChanged(metadata);
        if (metadata != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    private void showAddToPlaylistDialog() {
        //Get list playlist to show in dialog
        final ArrayList<Playlist> playlistArrayList = ListHelper.getInstance().
                getPlayList(this, true);

        // An entry with id -101 is put first as the "create new playlist" option, pushing every
        // real playlist down one place in the same list.
        playlistArrayList.add(0, new Playlist(-101, getString(R.string.dg_create_new_playlist_item) ,0));

        DialogManager.showAddSongToPlaylistDialog(this, playlistArrayList, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // Index 0 is the create option. Any other index matches the list directly, because
                // the create entry is in the list too. For example, which = 2 picks the second
                // real playlist.
                if (which == 0) {
                    DialogManager.showAddNewPlaylistDialog(
                            QueueActivity.this,
                            new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    PlaylistUtils.addNewPlaylist(QueueActivity.this, input.toString());
                                    // The new playlist is only created by name, and playlist lists
                                    // are flagged to reload.
                                    GlobalVariable.isShouldRefreshPlaylist = true;
                                }
                            });
                } else {
                    // The queue adapter saves all of its songs into the chosen playlist's id.
                    songAdapter.saveAllSongToPlaylist(
                            playlistArrayList.get(which).getPlaylistId());
                }
            }
        });
    }
}
