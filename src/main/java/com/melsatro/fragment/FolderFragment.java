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
import com.melsatro.activity.FolderDetailActivity;
import com.melsatro.adapter.FolderAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Folder;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lists every folder that holds songs, with its song count, filtered from the toolbar search box. A
 * tap opens the folder's songs.
 */
public class FolderFragment extends Fragment implements SearchView.OnQueryTextListener, FolderAdapter.ItemListener {
    private ArrayList<Folder> folderList;
    private RecyclerView folderListView;
    private FolderAdapter folderAdapter;

    public FolderFragment() {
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
        folderListView = (RecyclerView) view.findViewById(R.id.recycleList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        folderListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        folderListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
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
        if (folderList != null) {
            folderAdapter.setFilter(MusicPlayerUtils.filterFolderList(folderList, newText));
        }
        return true;
    }

    @Override
    public void onFolderClick(Folder folder) {
        Intent intent = new Intent(getActivity(), FolderDetailActivity.class);
        intent.putExtra("root_folder_name_key", folder.getRootFolderName());
        intent.putExtra("root_folder_path_key", folder.getRootFolderPath());
        startActivity(intent);
    }

    /**
     * Reloads the folders into the same adapter; before the first load has made it, this is the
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
                    ArrayList<Folder> list = ListHelper.getInstance().getFolderList(getActivity());
                    if (folderAdapter == null) {
                        folderAdapter = new FolderAdapter(getActivity(), list, FolderFragment.this);
                    } else {
                        folderAdapter.swap(list);
                    }
                    folderList = list;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (getActivity() != null && folderAdapter != null) {
                    if (folderListView.getAdapter() != folderAdapter) {
                        folderListView.setAdapter(folderAdapter);
                    } else {
                        folderAdapter.notifyDataSetChanged();
                    }
                }
            }

        }.executeOnExecutor(mCustomThreadPoolExecutor);
    }
}
