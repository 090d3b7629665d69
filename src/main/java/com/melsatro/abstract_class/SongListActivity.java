/*
 * Shows a themed screen of songs: onCreate builds the toolbar and list and starts update(), which
 * runs the subclass's loadSongs on a background thread and hands the result to the list on the
 * main thread. The adapter is made once, by the first load, and later loads only refill it.
 * songList holds the latest loaded list; search, shuffle and sort read it, and each is ignored or
 * works on null until a load has finished. A chosen sort is stored through storeSort and then
 * reloaded, and onResume reloads when the shared refresh flag is set.
 */
package com.melsatro.abstract_class;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.adapter.SongAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ShuffleHelper;
import com.melsatro.helper.ThemeHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.SortPreferences;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A screen of songs in the mould of AlbumDetailActivity, with search, sort and shuffle. A subclass
 * names its songs, the extra holding its title and where its sort is stored.
 */
public abstract class SongListActivity extends PlaybackActivity implements SearchView.OnQueryTextListener {
    /**
     * Made on the background thread by the first load and kept; later loads refill this same
     * instance.
     */
    private SongAdapter songAdapter;
    private RecyclerView songListView;
    /**
     * Null until a load reaches onPostExecute; then it is the full, unfiltered list from the
     * latest load.
     */
    private ArrayList<Song> songList;

    /**
     * Runs in the background on every load.
     */
    protected abstract ArrayList<Song> loadSongs();

    /**
     * The key of the intent extra whose string becomes the toolbar title; onCreate reads it, so
     * the starting intent must carry extras.
     */
    protected abstract String getTitleKey();

    /**
     * Stores the chosen sort (its direction and option) under this screen's keys.
     */
    protected abstract void storeSort(int type, int sort);

    /**
     * Called at most once per screen, from doInBackground on the first load; a subclass overrides
     * it to attach a listener.
     */
    protected SongAdapter createSongAdapter(ArrayList<Song> list) {
        return new SongAdapter(this, list);
    }

    /**
     * Runs on the main thread after each load has reached the list.
     */
    protected void onSongsLoaded() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(this, imgBackgroundTheme);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getExtras().getString(getTitleKey()));
        songListView = (RecyclerView) findViewById(R.id.songList);
        songListView.setLayoutManager(new LinearLayoutManager(this));
        songListView.addItemDecoration(new SimpleDividerItemDecoration(this));
        // Runs after songListView is set up, because onPostExecute sets or refreshes its adapter.
        update();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabShuffle);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shuffles the list from the latest load, which is null before the first load has
                // finished.
                ShuffleHelper.shuffleOnClick(SongListActivity.this, songList);
            }
        });
        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read here and not cleared, so each resume reloads while it stays set.
        if (GlobalVariable.isShouldRefreshAllList) {
            update();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_with_sort_menu, menu);
        // Each edit in this search box reaches onQueryTextChange below.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort:
                showSortDialog();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                // False hands any other item on to the default menu handling.
                return false;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // False leaves submit to the SearchView; filtering already happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Skipped until the load has reached the list.
        if (songList != null) {
            // Filters the full loaded list each time, so deleting characters from the query widens
            // the result again.
            songAdapter.setFilter(MusicPlayerUtils.filterSongList(songList, s));
        }
        return true;
    }

    @Override
    protected void onAddSongToPlaylistInPlayback() {
        super.onAddSongToPlaylistInPlayback();
        // Marks the shared playlist flag so that other screens reload their playlists.
        GlobalVariable.isShouldRefreshPlaylist = true;
    }

    /**
     * Loads the songs into the same adapter; before the first load has made it, this is the
     * first load.
     */
    protected void update() {
        Log.d("Refresh", this.getClass().getSimpleName());
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(80);
        // Each update builds its own pool; shutdown() right after the submit still lets this one
        // task run, and then the pool's threads end.
        ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<Song> list;

            @Override
            protected Void doInBackground(Void... params) {
                list = loadSongs();
                // Only the first load makes the adapter, from that load's list.
                if (songAdapter == null) {
                    songAdapter = createSongAdapter(list);
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // The shown adapter's list is swapped on the main thread, where the list reads it.
                if (songListView.getAdapter() != songAdapter) {
                    songListView.setAdapter(songAdapter);
                } else {
                    songAdapter.swap(list);
                    songAdapter.notifyDataSetChanged();
                }
                // Set only after the adapter holds the list, so search and sort act on what is
                // shown.
                songList = list;
                onSongsLoaded();
            }
        }.executeOnExecutor(mCustomThreadPoolExecutor);
        mCustomThreadPoolExecutor.shutdown();
    }

    /**
     * The first button stores ascending, the second descending; each also stores the chosen
     * option and reloads.
     */
    private void showSortDialog() {
        DialogManager.showSortSongDialog(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                sort(dialog, SortPreferences.SORT_BY_ASCENDING);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                sort(dialog, SortPreferences.SORT_BY_DESCENDING);
            }
        });
    }

    private void sort(MaterialDialog dialog, int type) {
        // Ignored before a load, on an empty list, or with no option chosen (-1); e.g. the second
        // button with option 2 selected stores (SORT_BY_DESCENDING, 2) and reloads.
        if (songList != null && songList.size() > 0 && dialog.getSelectedIndex() != -1) {
            storeSort(type, dialog.getSelectedIndex());
            update();
        }
    }
}
