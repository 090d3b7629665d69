package com.melsatro.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.R;
import com.melsatro.activity.PlaylistDetailActivity;
import com.melsatro.adapter.PlaylistAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Playlist;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.PlaylistUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lists the "Recently added" auto playlist and then the user's playlists, filtered from the
 * toolbar search box. A tap opens the playlist's songs; TabFragment's FAB adds a playlist.
 */
public class PlaylistFragment extends Fragment implements SearchView.OnQueryTextListener, PlaylistAdapter.ItemListener {
    private ArrayList<Playlist> playlistList;
    private RecyclerView playlistListView;
    private PlaylistAdapter playlistAdapter;

    public PlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        playlistListView = (RecyclerView) view.findViewById(R.id.recycleList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        playlistListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        playlistListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        load();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing before the first load ends does nothing.
        if (playlistList != null) {
            playlistAdapter.setFilter(MusicPlayerUtils.filterPlaylistList(playlistList, newText));
        }
        return true;
    }

    @Override
    public void onPlaylistClick(Playlist playlist) {
        Intent intent = new Intent(getActivity(), PlaylistDetailActivity.class);
        intent.putExtra("playlist_id_key", playlist.getPlaylistId());
        intent.putExtra("playlist_name_key", playlist.getPlaylistName());
        startActivity(intent);
    }

    /**
     * Asks for a name, creates the playlist and reloads the list.
     */
    public void addNewPlaylist() {
        DialogManager.showAddNewPlaylistDialog(getActivity(), new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                PlaylistUtils.addNewPlaylist(getActivity(), input.toString());
                update();
            }
        });
    }

    /**
     * Reloads the playlists into the same adapter; before the first load has made it, this is the
     * first load.
     */
    public void update() {
        Log.d("Refresh", this.getClass().getSimpleName());
        load();
    }

    private void load() {
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        Executor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (getActivity() != null) {
                    ArrayList<Playlist> list = ListHelper.getInstance().getPlayList(getActivity(), false);
                    if (playlistAdapter == null) {
                        playlistAdapter = new PlaylistAdapter(getActivity(), list, PlaylistFragment.this);
                    } else {
                        playlistAdapter.swap(list);
                    }
                    playlistList = list;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (getActivity() != null && playlistAdapter != null) {
                    if (playlistListView.getAdapter() != playlistAdapter) {
                        playlistListView.setAdapter(playlistAdapter);
                    } else {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
            }

        }.executeOnExecutor(mCustomThreadPoolExecutor);
    }
}
