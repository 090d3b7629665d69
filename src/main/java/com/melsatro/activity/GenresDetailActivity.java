/*
 * Feeds SongListActivity the songs of one genre, the extra key for its title and the genre sort
 * preferences. The base class calls storeSort from its sort dialog and then reloads the list.
 */
package com.melsatro.activity;

import com.melsatro.abstract_class.SongListActivity;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.SortPreferences;

import java.util.ArrayList;

import static com.melsatro.Constant.GENRES_ID_KEY;
import static com.melsatro.Constant.GENRES_NAME_KEY;

/**
 * Lists the songs of one genre, with search, sort and shuffle.
 */
public class GenresDetailActivity extends SongListActivity {

    @Override
    protected ArrayList<Song> loadSongs() {
        // The id is read as a long; if the extra is missing, Bundle.getLong yields 0.
        return ListHelper.getInstance().getSongInGenres(this, getIntent().getExtras().getLong(GENRES_ID_KEY));
    }

    @Override
    protected String getTitleKey() {
        return GENRES_NAME_KEY;
    }

    @Override
    protected void storeSort(int type, int sort) {
        SortPreferences.getInstance().setSongInGenresSortType(this, type);
        SortPreferences.getInstance().setSongInGenresSort(this, sort);
    }
}
