/*
 * Shows the songs of one playlist, chosen by the id and name in the intent extras, in a
 * RecyclerView with drag-and-drop, a search filter, a shuffle button and a banner ad. The first
 * load runs on a background AsyncTask and builds the adapter there; onPostExecute then replaces an
 * empty placeholder adapter with the drag-wrapped one. update() reloads the list into the existing
 * adapter on later refreshes. The GlobalVariable flags here are only read or set; MainActivity's
 * onResume clears them.
 */
package com.melsatro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.PlaybackActivity;
import com.melsatro.adapter.SongInPlaylistAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.helper.ListHelper;
import com.melsatro.helper.ShuffleHelper;
import com.melsatro.helper.ThemeHelper;
import com.melsatro.model.Song;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PlaylistDetailActivity extends PlaybackActivity implements SearchView.OnQueryTextListener {

    /**
     * The list is reassigned by each background load. Search filtering and the shuffle button read
     * whatever list it holds at that moment.
     */
    private ArrayList<Song> songList;
    /**
     * Stays null until the first load finishes. Every user of it (onResume, search,
     * onAddSongToPlaylistInPlayback) checks for null first.
     */
    private SongInPlaylistAdapter songAdapter;
    private long playlistId;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(this, imgBackgroundTheme);

        //Get data from previous activity
        playlistId = getIntent().getExtras().getLong("playlist_id_key");
        // The playlist id is kept in a field for both loads. The name is only used as the toolbar
        // title.
        String playlistName = getIntent().getExtras().getString("playlist_name_key");

        //Set up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(playlistName);

        RecyclerView songListView = (RecyclerView) findViewById(R.id.songList);
        // The drag manager is attached to the view now. The adapter it wraps is supplied only
        // after the first load.
        RecyclerViewDragDropManager dragMgr = new RecyclerViewDragDropManager();

        songListView.addItemDecoration(new SimpleDividerItemDecoration(this));
        songListView.setLayoutManager(new LinearLayoutManager(this));

        dragMgr.attachRecyclerView(songListView);
        //Empty placeholder adapter until the song list is loaded
        songListView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                // The placeholder reports zero items, so this is never asked for a holder.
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

        //Show song list
        final ImageView imgArt = (ImageView) findViewById(R.id.imgArt);
        // A new pool with 60 core threads, 80 at most and an 80-slot queue is made for each load,
        // and it only ever receives this one task.
        final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(80);
        final ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread. The adapter is also constructed here, before the view
                // ever receives it.
                songList = ListHelper.getInstance().getSongInPlaylist(getApplicationContext(), playlistId);

                //Just for manual update adapter in drag and drop
                if (songList != null && songList.size() > 0) {
                    // Stable ids follow list positions. Three songs get 0, 1 and 2, and every
                    // reload numbers them again from 0.
                    for (int i = 0; i < songList.size(); i++) {
                        songList.get(i).setStableId(i);
                    }
                }

                songAdapter = new SongInPlaylistAdapter(PlaylistDetailActivity.this, songList, playlistId);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread and replaces the empty placeholder with the drag-wrapped
                // adapter.
                songListView.setAdapter(dragMgr.createWrappedAdapter(songAdapter));
            }
        }.executeOnExecutor(mCustomThreadPoolExecutor);
        // Once the load is handed over, the pool's thread ends when it is done.
        mCustomThreadPoolExecutor.shutdown();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabShuffle);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first load finishes, this passes the field as it is, possibly null.
                ShuffleHelper.shuffleOnClick(PlaylistDetailActivity.this, songList);
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        // The ad stays hidden until onAdLoaded shows it. A failed load keeps it hidden.
        mAdView.setVisibility(View.GONE);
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

        // Tells MainActivity to check for the rate dialog on its next resume.
        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Right after onCreate the first load, which reads the fresh list, has not made the
        // adapter yet.
        if ((GlobalVariable.isShouldRefreshAllList || GlobalVariable.isShouldRefreshPlaylist) && songAdapter != null) {
            // The refresh flags are left set here, so MainActivity still sees them when it
            // resumes.
            update();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // The ad view is destroyed before the activity's own teardown.
            mAdView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        //Set up search view
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // This activity handles query changes through onQueryTextChange.
        searchView.setOnQueryTextListener(this);

        //Function to add expand listener
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            //Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Returning true lets the search view collapse.
                return true;
            }
            //Called when SearchView is expanding
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Returning true lets the search view expand.
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if (songAdapter != null) {
            // Each change filters the full loaded list, not the last result, so deleting
            // characters brings back earlier matches.
            songAdapter.setFilter(MusicPlayerUtils.filterSongList(songList, s));
        }
        return true;
    }

    @Override
    protected void onAddSongToPlaylistInPlayback() {
        super.onAddSongToPlaylistInPlayback();

        if (songAdapter != null) {
            update();
        }

        // The flag is set even before the adapter exists, so other screens still reload their
        // playlists.
        GlobalVariable.isShouldRefreshPlaylist = true;
    }

    private void update() {
        Log.d("Refresh", getClass().getSimpleName());

        final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(80);
        final ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Same load and stable-id numbering as the first load in onCreate, but the
                // existing adapter is kept instead of building a new one.
                songList = ListHelper.getInstance().getSongInPlaylist(getApplicationContext(), playlistId);

                //Just for manual update adapter in drag and drop
                if (songList != null && songList.size() > 0) {
                    for (int i = 0; i < songList.size(); i++) {
                        songList.get(i).setStableId(i);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Swapped on the main thread, where the RecyclerView reads the list.
                songAdapter.swap(songList);
                songAdapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(mCustomThreadPoolExecutor);
        mCustomThreadPoolExecutor.shutdown();
    }
}
