/*
 * Screen listing the songs of one album, whose id and name come from the launching intent's
 * extras. onCreate shows an empty adapter, loads the songs in a background task and installs a
 * SongAdapter when that finishes. Search filters the loaded list. The sort dialog saves the chosen
 * order in SortPreferences and reloads through update(), and onResume reloads when the shared
 * refresh flag is set. A floating button shuffles the loaded list, and a banner ad becomes visible
 * only once it loads.
 */
package com.melsatro.activity;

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
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.PlaybackActivity;
import com.melsatro.adapter.SongAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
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

import static com.melsatro.Constant.ALBUM_ID_KEY;
import static com.melsatro.Constant.ALBUM_NAME_KEY;

public class AlbumDetailActivity extends PlaybackActivity implements SearchView.OnQueryTextListener {
    private SongAdapter songAdapter;
    private AdView mAdView;
    /**
     * Read from the intent in onCreate and reused by every load.
     */
    private long albumId;
    /**
     * Written by the background loads and read on the main thread by search, sort and shuffle. It
     * is null until the first load finishes.
     */
    private ArrayList<Song> songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(this, imgBackgroundTheme);
        // getExtras() must be non-null here. If the key is absent, getLong gives 0.
        albumId = getIntent().getExtras().getLong(ALBUM_ID_KEY);
        String albumName = getIntent().getExtras().getString(ALBUM_NAME_KEY);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null because setSupportActionBar was called just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(albumName);
        RecyclerView songListView = (RecyclerView) findViewById(R.id.songList);
        songListView.setLayoutManager(new LinearLayoutManager(songListView.getContext()));
        songListView.addItemDecoration(new SimpleDividerItemDecoration(this));
        // Empty placeholder adapter until the songs are loaded
        songListView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        ImageView imgArt = (ImageView) findViewById(R.id.imgArt);
        // Each load builds its own pool: 60 core threads, 80 max, queue of 80. It is shut down once
        // the load is handed to it, so its thread ends when the load is done.
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(
                80);
        ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(
                60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. Until it finishes, songAdapter is null, which the
                // search and sort handlers check for.
                songList = ListHelper.getInstance().getSongInAlbum(AlbumDetailActivity.this, albumId);
                songAdapter = new SongAdapter(AlbumDetailActivity.this, songList);
                return null;
            }

            protected void onPostExecute(Void result) {
                // Runs on the main thread and replaces the placeholder adapter with the loaded
                // one.
                songListView.setAdapter(songAdapter);
            }
        }.executeOnExecutor(mCustomThreadPoolExecutor);
        mCustomThreadPoolExecutor.shutdown();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabShuffle);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes songList as it is at click time, so a click after a reload shuffles the
                // reloaded list.
                ShuffleHelper.shuffleOnClick(AlbumDetailActivity.this, songList);
            }
        });
        mAdView = (AdView) findViewById(R.id.adView);
        // The ad stays hidden until onAdLoaded shows it, and a failed load hides it again.
        mAdView.setVisibility(View.GONE);
        // The test device id comes from a string resource.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }


        });
        // Set on every creation of this screen. Nothing in this class clears it.
        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen sets this flag to ask for a reload when this one resumes. Right after
        // onCreate the first load, which reads the fresh list, has not made the adapter yet.
        if (GlobalVariable.isShouldRefreshAllList && songAdapter != null) {
            update();
        }
    }


    @Override
    public void onDestroy() {
        // Releases the ad view before the superclass teardown.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_with_sort_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextListener(this);
        // Both handlers return true, so the search item expands and collapses normally.
        MenuItemCompat
                .setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }
                });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled in onCreate, and it closes this screen. Unknown items
        // return false so other handlers can process them.
        switch (item.getItemId()) {
            case R.id.action_sort:
                showSortDialog();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returns false, leaving submit to the SearchView's default handling. Filtering happens as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Skipped until the background load has set songAdapter.
        if (songAdapter != null) {
            // Filters the full songList on every change, so deleting characters widens the shown
            // result again.
            songAdapter.setFilter(MusicPlayerUtils.filterSongList(songList, s));
        }
        return true;
    }

    @Override
    protected void onAddSongToPlaylistInPlayback() {
        super.onAddSongToPlaylistInPlayback();
        // After the superclass adds the song, this flags that playlists should be refreshed by
        // whichever screen reads the flag.
        GlobalVariable.isShouldRefreshPlaylist = true;
    }

    /**
     * Reloads the songs on a fresh one-off pool, like onCreate, but keeps the existing adapter and
     * hands it the new list through swap. Callers must make sure songAdapter is set; onResume and
     * both sort callbacks check this first.
     */
    private void update() {
        Log.d("Refresh", this.getClass().getSimpleName());
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(
                80);
        ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(
                60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                songList = ListHelper.getInstance().getSongInAlbum(AlbumDetailActivity.this, albumId);
                return null;
            }

            protected void onPostExecute(Void result) {
                // The list is swapped and redrawn on the main thread, where the RecyclerView
                // reads it.
                songAdapter.swap(songList);
                songAdapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(mCustomThreadPoolExecutor);
        mCustomThreadPoolExecutor.shutdown();
    }

    /**
     * Both buttons store the selected index and reload. The first also stores ascending, the
     * second descending.
     */
    private void showSortDialog() {
        DialogManager.showSortSongDialog(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Acts only with a loaded, non-empty list and a picked option, since
                // getSelectedIndex is -1 when none is chosen. For example, picking index 2 and
                // pressing this button stores ascending with sort 2, then reloads.
                if (songAdapter != null && songList.size() > 0 && dialog.getSelectedIndex() != -1) {
                    SortPreferences.getInstance().setSongInAlbumSortType(AlbumDetailActivity.this, SortPreferences.SORT_BY_ASCENDING);
                    SortPreferences.getInstance().setSongInAlbumSort(AlbumDetailActivity.this, dialog.getSelectedIndex());
                    update();
                }
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Same checks as the first button, but this one stores descending. Both store the
                // order type before the index, then reload.
                if (songAdapter != null && songList.size() > 0 && dialog.getSelectedIndex() != -1) {
                    SortPreferences.getInstance().setSongInAlbumSortType(AlbumDetailActivity.this, SortPreferences.SORT_BY_DESCENDING);
                    SortPreferences.getInstance().setSongInAlbumSort(AlbumDetailActivity.this, dialog.getSelectedIndex());
                    update();
                }
            }
        });
    }

}
