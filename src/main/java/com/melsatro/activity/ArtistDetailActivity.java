package com.melsatro.activity;

import android.content.Intent;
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
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.PlaybackActivity;
import com.melsatro.adapter.AlbumInArtistAdapter;
import com.melsatro.adapter.SongAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.helper.ShuffleHelper;
import com.melsatro.helper.ThemeHelper;
import com.melsatro.model.Album;
import com.melsatro.model.Song;
import com.melsatro.preferences.SortPreferences;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.melsatro.Constant.ARTIST_ID_KEY;
import static com.melsatro.Constant.ARTIST_NAME_KEY;

/**
 * Shows one artist: a row of its albums (a tap opens the album) above its songs, with search, sort
 * and shuffle on the songs. A song deleted here reloads both lists.
 */
public class ArtistDetailActivity extends PlaybackActivity implements SearchView.OnQueryTextListener,
        AlbumInArtistAdapter.ItemListener, SongAdapter.ItemListener {
    private SongAdapter songAdapter;
    private AlbumInArtistAdapter albumAdapter;
    private RecyclerView songListView, albumListView;
    private long artistId;
    private ArrayList<Song> songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(this, imgBackgroundTheme);
        artistId = getIntent().getExtras().getLong(ARTIST_ID_KEY);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getExtras().getString(ARTIST_NAME_KEY));
        songListView = (RecyclerView) findViewById(R.id.songList);
        songListView.setLayoutManager(new LinearLayoutManager(this));
        songListView.addItemDecoration(new SimpleDividerItemDecoration(this));
        // activity_detail holds one list in a vertical column: a horizontal row of albums is put
        // into that column just above the songs.
        albumListView = new RecyclerView(this);
        albumListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ViewGroup column = (ViewGroup) songListView.getParent();
        column.addView(albumListView, column.indexOfChild(songListView),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        update();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabShuffle);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShuffleHelper.shuffleOnClick(ArtistDetailActivity.this, songList);
            }
        });
        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen sets this flag to ask for a reload when this one resumes.
        if (GlobalVariable.isShouldRefreshAllList) {
            update();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_with_sort_menu, menu);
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
                return false;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Skipped until the background load has set songList.
        if (songList != null) {
            songAdapter.setFilter(MusicPlayerUtils.filterSongList(songList, s));
        }
        return true;
    }

    @Override
    public void onAlbumClick(Album album) {
        Intent intent = new Intent(this, AlbumDetailActivity.class);
        intent.putExtra("album_id_key", album.getAlbumId());
        intent.putExtra("album_name_key", album.getAlbumName());
        startActivity(intent);
    }

    /**
     * SongAdapter calls this after deleting a song on this screen; the artist may have lost an
     * album with it.
     */
    @Override
    public void onDeleteSong() {
        update();
    }

    @Override
    protected void onAddSongToPlaylistInPlayback() {
        super.onAddSongToPlaylistInPlayback();
        GlobalVariable.isShouldRefreshPlaylist = true;
    }

    /**
     * Loads the albums and songs into the same adapters; before the first load has made them, this
     * is the first load.
     */
    private void update() {
        Log.d("Refresh", this.getClass().getSimpleName());
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(80);
        Executor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<Album> albums = ListHelper.getInstance().getAlbumInArtist(ArtistDetailActivity.this, artistId);
                ArrayList<Song> list = ListHelper.getInstance().getSongInArtist(ArtistDetailActivity.this, artistId);
                if (songAdapter == null) {
                    albumAdapter = new AlbumInArtistAdapter(ArtistDetailActivity.this, albums, ArtistDetailActivity.this);
                    songAdapter = new SongAdapter(ArtistDetailActivity.this, list, ArtistDetailActivity.this);
                } else {
                    albumAdapter.swap(albums);
                    songAdapter.swap(list);
                }
                songList = list;
                return null;
            }

            protected void onPostExecute(Void result) {
                if (songListView.getAdapter() != songAdapter) {
                    albumListView.setAdapter(albumAdapter);
                    songListView.setAdapter(songAdapter);
                } else {
                    albumAdapter.notifyDataSetChanged();
                    songAdapter.notifyDataSetChanged();
                }
            }
        }.executeOnExecutor(mCustomThreadPoolExecutor);
    }

    /**
     * The first button stores sort type 1 (ascending), the second type 2 (descending); each also
     * stores the chosen option and reloads.
     */
    private void showSortDialog() {
        DialogManager.showSortSongDialog(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                sort(dialog, 1);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                sort(dialog, 2);
            }
        });
    }

    private void sort(MaterialDialog dialog, int type) {
        if (songList != null && songList.size() > 0 && dialog.getSelectedIndex() != -1) {
            SortPreferences.getInstance().setSongInArtistSortType(this, type);
            SortPreferences.getInstance().setSongInArtistSort(this, dialog.getSelectedIndex());
            update();
        }
    }
}
