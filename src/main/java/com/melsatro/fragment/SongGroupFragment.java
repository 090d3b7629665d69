package com.melsatro.fragment;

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
import com.melsatro.adapter.SongGroupAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A tab of song groups (GenresFragment, FolderFragment), each row with its song count, filtered
 * from the toolbar search box. A subclass loads the items, makes their adapter and filters them.
 */
public abstract class SongGroupFragment<T> extends Fragment implements SearchView.OnQueryTextListener {
    private ArrayList<T> itemList;
    private RecyclerView itemListView;
    private SongGroupAdapter<T> itemAdapter;

    /**
     * Runs in the background on every load.
     */
    protected abstract ArrayList<T> loadItems();

    protected abstract SongGroupAdapter<T> createAdapter(ArrayList<T> list);

    protected abstract ArrayList<T> filter(ArrayList<T> list, String query);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        itemListView = (RecyclerView) view.findViewById(R.id.recycleList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        itemListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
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
        if (itemList != null) {
            itemAdapter.setFilter(filter(itemList, newText));
        }
        return true;
    }

    /**
     * Reloads the items into the same adapter; before the first load has made it, this is the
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
                    ArrayList<T> list = loadItems();
                    if (itemAdapter == null) {
                        itemAdapter = createAdapter(list);
                    } else {
                        itemAdapter.swap(list);
                    }
                    itemList = list;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (getActivity() != null && itemAdapter != null) {
                    if (itemListView.getAdapter() != itemAdapter) {
                        itemListView.setAdapter(itemAdapter);
                    } else {
                        itemAdapter.notifyDataSetChanged();
                    }
                }
            }

        }.executeOnExecutor(mCustomThreadPoolExecutor);
    }
}
