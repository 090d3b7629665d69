/*
 * Feeds SongListActivity the songs of one folder, the extra key for its title and the folder sort
 * preferences. The base class runs loadSongs on a background thread, and its sort dialog calls
 * storeSort before it reloads.
 */
package com.melsatro.activity;

import com.melsatro.abstract_class.SongListActivity;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.SortPreferences;

import java.util.ArrayList;

import static com.melsatro.Constant.ROOT_FOLDER_NAME_KEY;
import static com.melsatro.Constant.ROOT_FOLDER_PATH_KEY;

/**
 * Lists the songs directly inside one folder, with search, sort and shuffle.
 */
public class FolderDetailActivity extends SongListActivity {

    @Override
    protected ArrayList<Song> loadSongs() {
        // The path extra is read again on each load, so getExtras() must be non-null for the whole
        // life of the screen.
        return ListHelper.getInstance().getSongFromFolder(this, getIntent().getExtras().getString(ROOT_FOLDER_PATH_KEY));
    }

    @Override
    protected String getTitleKey() {
        return ROOT_FOLDER_NAME_KEY;
    }

    @Override
    protected void storeSort(int type, int sort) {
        SortPreferences.getInstance().setSongInFolderSortType(this, type);
        SortPreferences.getInstance().setSongInFolderSort(this, sort);
    }
}
