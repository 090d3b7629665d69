package com.melsatro.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.melsatro.R;
import com.melsatro.activity.GenresDetailActivity;
import com.melsatro.adapter.GenresAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Genre;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lists every genre with its song count, filtered from the toolbar search box. A tap opens the
 * genre's songs.
 */
public class GenresFragment extends Fragment implements SearchView.OnQueryTextListener, GenresAdapter.ItemListener {
    private ArrayList<Genre> genreList;
    private RecyclerView genreListView;
    private GenresAdapter genresAdapter;

    public GenresFragment() {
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
        genreListView = (RecyclerView) view.findViewById(R.id.recycleList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        genreListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        genreListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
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
        if (genreList != null) {
            genresAdapter.setFilter(MusicPlayerUtils.filterGenresList(genreList, newText));
        }
        return true;
    }

    @Override
    public void onGenreClick(Genre genre) {
        Intent intent = new Intent(getActivity(), GenresDetailActivity.class);
        intent.putExtra("genres_id_key", genre.getGenreId());
        intent.putExtra("genres_name_key", genre.getGenreName());
        startActivity(intent);
    }

    /**
     * Reloads the genres into the same adapter; before the first load has made it, this is the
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
                    ArrayList<Genre> list = ListHelper.getInstance().getGenresList(getActivity());
                    if (genresAdapter == null) {
                        genresAdapter = new GenresAdapter(getActivity(), list, GenresFragment.this);
                    } else {
                        genresAdapter.swap(list);
                    }
                    genreList = list;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (getActivity() != null && genresAdapter != null) {
                    if (genreListView.getAdapter() != genresAdapter) {
                        genreListView.setAdapter(genresAdapter);
                    } else {
                        genresAdapter.notifyDataSetChanged();
                    }
                }
            }

        }.executeOnExecutor(mCustomThreadPoolExecutor);
    }
}
