package com.melsatro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsatro.R;
import com.melsatro.abstract_class.SongListActivity;
import com.melsatro.adapter.AlbumInArtistAdapter;
import com.melsatro.adapter.SongAdapter;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Album;
import com.melsatro.model.Song;
import com.melsatro.preferences.SortPreferences;

import java.util.ArrayList;

import static com.melsatro.Constant.ARTIST_ID_KEY;
import static com.melsatro.Constant.ARTIST_NAME_KEY;

/**
 * Shows one artist: a row of its albums (a tap opens the album) above its songs, with search, sort
 * and shuffle on the songs. A song deleted here reloads both lists.
 */
public class ArtistDetailActivity extends SongListActivity implements AlbumInArtistAdapter.ItemListener,
        SongAdapter.ItemListener {
    private AlbumInArtistAdapter albumAdapter;
    private ArrayList<Album> albumList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_detail holds one list in a vertical column: a horizontal row of albums is put
        // into that column just above the songs.
        RecyclerView songListView = (RecyclerView) findViewById(R.id.songList);
        RecyclerView albumListView = new RecyclerView(this);
        albumListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        albumAdapter = new AlbumInArtistAdapter(this, new ArrayList<Album>(), this);
        albumListView.setAdapter(albumAdapter);
        ViewGroup column = (ViewGroup) songListView.getParent();
        column.addView(albumListView, column.indexOfChild(songListView),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Also reads the artist's albums, which a deleted song may have changed.
     */
    @Override
    protected ArrayList<Song> loadSongs() {
        long artistId = getIntent().getExtras().getLong(ARTIST_ID_KEY);
        albumList = ListHelper.getInstance().getAlbumInArtist(this, artistId);
        return ListHelper.getInstance().getSongInArtist(this, artistId);
    }

    @Override
    protected void onSongsLoaded() {
        albumAdapter.swap(albumList);
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    protected SongAdapter createSongAdapter(ArrayList<Song> list) {
        return new SongAdapter(this, list, this);
    }

    @Override
    protected String getTitleKey() {
        return ARTIST_NAME_KEY;
    }

    @Override
    protected void storeSort(int type, int sort) {
        SortPreferences.getInstance().setSongInArtistSortType(this, type);
        SortPreferences.getInstance().setSongInArtistSort(this, sort);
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
}
