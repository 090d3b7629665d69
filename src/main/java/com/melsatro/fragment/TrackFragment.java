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
import com.melsatro.adapter.SongAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.helper.ShuffleHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.SortPreferences;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lists every track on the device, filters it from the toolbar search box and reloads it after a
 * sort is chosen.
 */
public class TrackFragment extends Fragment implements SearchView.OnQueryTextListener {
    //song list variables
    private ArrayList<Song> songList;
    private RecyclerView songListView;

    //adapter
    private SongAdapter songAdapter;

    public TrackFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search and sort items do not
        // appear.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        songListView = (RecyclerView) view.findViewById(R.id.recycleList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        songListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        songListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));


        // This adapter reports zero items, so its view-holder methods are never called. It only
        // fills the list until onPostExecute sets the loaded adapter.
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

        // Create a Custom Thread Pool Executor
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        // Up to 60 tasks each get their own thread. Only after that do tasks queue, up to 80.
        // The pool is shut down once the load is handed to it, so its thread ends with the load.
        ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // getActivity() is null once the fragment is detached, so the load is skipped
                // then.
                if (getActivity() != null) {
                    //This helper object will query the device for all the tracks and return list
                    songList = ListHelper.getInstance().getAllSongList(getActivity());
                    // The adapter is built here but attached in onPostExecute, which runs on the
                    // main thread.
                    songAdapter = new SongAdapter(getActivity(), songList);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The fragment may have been detached while the query ran.
                if (getActivity() != null) {
                    songListView.setAdapter(songAdapter);
                }
            }

        }.executeOnExecutor(mCustomThreadPoolExecutor);
        mCustomThreadPoolExecutor.shutdown();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Additional code to inflate the menu items
        inflater.inflate(R.menu.toolbar_with_sort_menu, menu);

        // Associate searchable configuration with the SearchView
        final MenuItem item = menu.findItem(R.id.action_search);
        // Assumes the action_search item's action view is a SearchView.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        // Returning true from both lets the search view expand and collapse.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Stays false for any item other than sort, so it is reported as unhandled.
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.action_sort:
                showSortDialog();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {

        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // songList and songAdapter are both set in the first load, so typing before that load ends
        // does nothing.
        if (songAdapter != null) {
            songAdapter.setFilter(MusicPlayerUtils.filterSongList(songList, newText));
        }
        // True marks the query change as handled.
        return true;
    }

    //This method will get data from media store in other thread
    public void update() {
        // Reloads the list into the adapter that already exists. Assumes the first load in
        // onActivityCreated has already set songAdapter.
        Log.d("Refresh", this.getClass().getSimpleName());
        // Create a Custom Thread Pool Executor
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (getActivity() != null) {
                    //This helper object will query the device for all the tracks and return list
                    songList = ListHelper.getInstance().getAllSongList(getActivity());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (getActivity() != null) {
                    // The new list is handed to the adapter and redrawn on the main thread, where
                    // the list reads it.
                    songAdapter.swap(songList);
                    songAdapter.notifyDataSetChanged();
                }
            }

        }.executeOnExecutor(mCustomThreadPoolExecutor);
        mCustomThreadPoolExecutor.shutdown();
    }

    //This method will set play random song functionality
    public void shuffleClick() {
        //Shuffle songs
        ShuffleHelper.shuffleOnClick(getActivity(), songList);
    }

    /**
     * The first callback stores ascending and the second descending. Each also stores the
     * chosen option and reloads the list.
     */
    private void showSortDialog() {
        DialogManager.showSortSongDialog(getActivity(), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Ignored when the list is not loaded or empty, or when no option is selected
                // (index -1).
                if (songAdapter != null && songList.size() > 0 && dialog.getSelectedIndex() != -1) {
                    SortPreferences.getInstance().setSongSortType(getActivity(), SortPreferences.SORT_BY_ASCENDING);
                    SortPreferences.getInstance().setSongSort(getActivity(), dialog.getSelectedIndex());
                    // Runs after both preferences are saved, so the reload starts only once the
                    // new sort is stored.
                    update();
                }
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (songAdapter != null && songList.size() > 0 && dialog.getSelectedIndex() != -1) {
                    SortPreferences.getInstance().setSongSortType(getActivity(), SortPreferences.SORT_BY_DESCENDING);
                    SortPreferences.getInstance().setSongSort(getActivity(), dialog.getSelectedIndex());
                    update();
                }
            }
        });
    }
}
