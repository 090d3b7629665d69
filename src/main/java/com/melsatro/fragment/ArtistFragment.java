package com.melsatro.fragment;

import android.content.Intent;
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
import com.melsatro.activity.ArtistDetailActivity;
import com.melsatro.adapter.ArtistAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Artist;
import com.melsatro.preferences.SortPreferences;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lists every artist with album and song counts, filtered from the toolbar search box and reloaded
 * after a sort is chosen. A tap opens the artist's screen.
 */
public class ArtistFragment extends Fragment implements SearchView.OnQueryTextListener, ArtistAdapter.ItemListener {
    private ArrayList<Artist> artistList;
    private RecyclerView artistListView;
    private ArtistAdapter artistAdapter;

    public ArtistFragment() {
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
        artistListView = (RecyclerView) view.findViewById(R.id.recycleList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        artistListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        artistListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        load();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_with_sort_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_sort) {
            showSortDialog();
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing before the first load ends does nothing.
        if (artistList != null) {
            artistAdapter.setFilter(MusicPlayerUtils.filterArtistList(artistList, newText));
        }
        return true;
    }

    @Override
    public void onArtistClick(Artist artist) {
        Intent intent = new Intent(getActivity(), ArtistDetailActivity.class);
        intent.putExtra("artist_id_key", artist.getArtistId());
        intent.putExtra("artist_name_key", artist.getArtistName());
        startActivity(intent);
    }

    /**
     * Reloads the artists into the same adapter; before the first load has made it, this is the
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
                    ArrayList<Artist> list = ListHelper.getInstance().getArtistList(getActivity());
                    if (artistAdapter == null) {
                        artistAdapter = new ArtistAdapter(getActivity(), list, ArtistFragment.this);
                    } else {
                        artistAdapter.swap(list);
                    }
                    artistList = list;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (getActivity() != null && artistAdapter != null) {
                    if (artistListView.getAdapter() != artistAdapter) {
                        artistListView.setAdapter(artistAdapter);
                    } else {
                        artistAdapter.notifyDataSetChanged();
                    }
                }
            }

        }.executeOnExecutor(mCustomThreadPoolExecutor);
    }

    /**
     * The first button stores sort type 1 (ascending), the second type 2 (descending); each also
     * stores the chosen option and reloads.
     */
    private void showSortDialog() {
        DialogManager.showSortArtistDialog(getActivity(), new MaterialDialog.SingleButtonCallback() {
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
        if (artistList != null && artistList.size() > 0 && dialog.getSelectedIndex() != -1) {
            SortPreferences.getInstance().setArtistSortType(getActivity(), type);
            SortPreferences.getInstance().setArtistSort(getActivity(), dialog.getSelectedIndex());
            update();
        }
    }
}
