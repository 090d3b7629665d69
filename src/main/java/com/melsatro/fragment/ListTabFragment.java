package com.melsatro.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.R;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.preferences.SortPreferences;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A library tab in the mould of TrackFragment: its items loaded in the background, filtered from
 * the toolbar search box and, where the tab has a sort, reloaded after one is chosen. A subclass
 * loads the items, makes their adapter and hands lists to it.
 */
public abstract class ListTabFragment<T, A extends RecyclerView.Adapter> extends Fragment
        implements SearchView.OnQueryTextListener {
    private ArrayList<T> itemList;
    private RecyclerView itemListView;
    private A itemAdapter;

    /**
     * Runs in the background on every load.
     */
    protected abstract ArrayList<T> loadItems();

    protected abstract A createAdapter(ArrayList<T> list);

    /**
     * Refills the adapter's list; the change notification follows on the main thread.
     */
    protected abstract void swap(A adapter, ArrayList<T> list);

    /**
     * Shows the items of the list that match the search query.
     */
    protected abstract void filter(A adapter, ArrayList<T> list, String query);

    /**
     * A list with a divider under each row; the album grid lays itself out otherwise.
     */
    protected void setUpList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
    }

    /**
     * A tab with a sort gives toolbar_with_sort_menu, and shows its sort dialog and stores the
     * choice in the two methods below.
     */
    protected int getMenuRes() {
        return R.menu.toolbar_menu;
    }

    protected void showSortDialog(MaterialDialog.SingleButtonCallback ascending,
                                  MaterialDialog.SingleButtonCallback descending) {
    }

    protected void storeSort(int type, int sort) {
    }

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
        setUpList(itemListView);
        load();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(getMenuRes(), menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_sort) {
            showSortDialog(sortCallback(SortPreferences.SORT_BY_ASCENDING), sortCallback(SortPreferences.SORT_BY_DESCENDING));
            return true;
        }
        return false;
    }

    private MaterialDialog.SingleButtonCallback sortCallback(final int type) {
        return new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Ignored when the list is not loaded or empty, or when no option is selected.
                if (itemList != null && itemList.size() > 0 && dialog.getSelectedIndex() != -1) {
                    storeSort(type, dialog.getSelectedIndex());
                    update();
                }
            }
        };
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing before the first load ends does nothing.
        if (itemList != null) {
            filter(itemAdapter, itemList, newText);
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
        ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<T> list;

            @Override
            protected Void doInBackground(Void... params) {
                if (getActivity() != null) {
                    list = loadItems();
                    if (itemAdapter == null) {
                        itemAdapter = createAdapter(list);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The shown adapter's list is swapped on the main thread, where the list reads it.
                if (getActivity() != null && list != null) {
                    if (itemListView.getAdapter() != itemAdapter) {
                        itemListView.setAdapter(itemAdapter);
                    } else {
                        swap(itemAdapter, list);
                        itemAdapter.notifyDataSetChanged();
                    }
                    itemList = list;
                }
            }

        }.executeOnExecutor(mCustomThreadPoolExecutor);
        mCustomThreadPoolExecutor.shutdown();
    }
}
