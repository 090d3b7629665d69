/*
 * Supplies the genre tab of ListTabFragment with the base's default menu, divided list and no
 * sort. Genres come from ListHelper, which drops any genre with no member songs. A tap starts
 * GenresDetailActivity with the genre's id and name.
 */
package com.melsatro.fragment;

import android.content.Intent;

import com.melsatro.activity.GenresDetailActivity;
import com.melsatro.adapter.GenresAdapter;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Genre;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;

/**
 * Lists every genre with its song count, filtered from the toolbar search box. A tap opens the
 * genre's songs.
 */
public class GenresFragment extends ListTabFragment<Genre, GenresAdapter> implements GenresAdapter.ItemListener {

    @Override
    protected ArrayList<Genre> loadItems() {
        // Issues one extra count query per genre, all on the base load's background thread.
        return ListHelper.getInstance().getGenresList(getActivity());
    }

    @Override
    protected GenresAdapter createAdapter(ArrayList<Genre> list) {
        return new GenresAdapter(getActivity(), list, this);
    }

    @Override
    protected void swap(GenresAdapter adapter, ArrayList<Genre> list) {
        adapter.swap(list);
    }

    @Override
    protected void filter(GenresAdapter adapter, ArrayList<Genre> list, String query) {
        adapter.setFilter(MusicPlayerUtils.filterGenresList(list, query));
    }

    @Override
    public void onGenreClick(Genre genre) {
        Intent intent = new Intent(getActivity(), GenresDetailActivity.class);
        intent.putExtra("genres_id_key", genre.getGenreId());
        intent.putExtra("genres_name_key", genre.getGenreName());
        startActivity(intent);
    }
}
