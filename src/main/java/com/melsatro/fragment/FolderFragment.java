/*
 * Supplies the folder tab of ListTabFragment with no sort, so the base's default toolbar menu and
 * divided list apply. Folders are rebuilt from song paths on each background load, and a tap
 * starts FolderDetailActivity with the folder's name and full path.
 */
package com.melsatro.fragment;

import android.content.Intent;

import com.melsatro.activity.FolderDetailActivity;
import com.melsatro.adapter.FolderAdapter;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Folder;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;

/**
 * Lists every folder that holds songs, with its song count, filtered from the toolbar search box.
 * A tap opens the folder's songs.
 */
public class FolderFragment extends ListTabFragment<Folder, FolderAdapter> implements FolderAdapter.ItemListener {

    @Override
    protected ArrayList<Folder> loadItems() {
        // Scans every music row's path on each load, since folders are not a media store table.
        return ListHelper.getInstance().getFolderList(getActivity());
    }

    @Override
    protected FolderAdapter createAdapter(ArrayList<Folder> list) {
        return new FolderAdapter(getActivity(), list, this);
    }

    @Override
    protected void swap(FolderAdapter adapter, ArrayList<Folder> list) {
        adapter.swap(list);
    }

    @Override
    protected void filter(FolderAdapter adapter, ArrayList<Folder> list, String query) {
        adapter.setFilter(MusicPlayerUtils.filterFolderList(list, query));
    }

    @Override
    public void onFolderClick(Folder folder) {
        Intent intent = new Intent(getActivity(), FolderDetailActivity.class);
        intent.putExtra("root_folder_name_key", folder.getRootFolderName());
        // The path is the parent directory string built by getFolderList, with no trailing
        // separator.
        intent.putExtra("root_folder_path_key", folder.getRootFolderPath());
        startActivity(intent);
    }
}
