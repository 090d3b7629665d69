/*
 * Supplies the album tab of ListTabFragment as a two-column grid. The base class calls loadItems
 * on a background thread, builds the adapter once through createAdapter, and on later reloads
 * passes the fresh list to swap. Search text reaches filter, and a chosen sort reaches storeSort
 * just before the base reloads, so ListHelper's next query reads the new order. A tap starts
 * AlbumDetailActivity for that album.
 */
package com.melsatro.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.R;
import com.melsatro.activity.AlbumDetailActivity;
import com.melsatro.adapter.AlbumAdapter;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Album;
import com.melsatro.preferences.SortPreferences;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;

/**
 * Grid of every album, filtered from the toolbar search box and reloaded after a sort is chosen. A
 * tap opens the album's songs.
 */
public class AlbumFragment extends ListTabFragment<Album, AlbumAdapter> implements AlbumAdapter.ItemListener {

    @Override
    protected ArrayList<Album> loadItems() {
        // Runs off the main thread; getAlbumList reads the album sort preferences on every call,
        // so the order returned is whatever storeSort last saved.
        return ListHelper.getInstance().getAlbumList(getActivity());
    }

    @Override
    protected AlbumAdapter createAdapter(ArrayList<Album> list) {
        return new AlbumAdapter(getActivity(), list, this);
    }

    @Override
    protected void swap(AlbumAdapter adapter, ArrayList<Album> list) {
        adapter.swap(list);
    }

    @Override
    protected void filter(AlbumAdapter adapter, ArrayList<Album> list, String query) {
        // The full list from the last finished load is passed in, so each query filters all albums
        // rather than the previous result.
        adapter.setFilter(MusicPlayerUtils.filterAlbumList(list, query));
    }

    @Override
    protected void setUpList(RecyclerView list) {
        // This replaces the base setup, so the grid gets no divider decoration.
        list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    @Override
    protected int getMenuRes() {
        return R.menu.toolbar_with_sort_menu;
    }

    @Override
    protected void showSortDialog(MaterialDialog.SingleButtonCallback ascending,
                                  MaterialDialog.SingleButtonCallback descending) {
        DialogManager.showSortAlbumDialog(getActivity(), ascending, descending);
    }

    @Override
    protected void storeSort(int type, int sort) {
        // The type is ascending or descending; the sort field is the dialog's selected index,
        // which getAlbumList matches against the album constants and treats as title order for any
        // other index.
        SortPreferences.getInstance().setAlbumSortType(getActivity(), type);
        SortPreferences.getInstance().setAlbumSort(getActivity(), sort);
    }

    @Override
    public void onAlbumClick(Album album) {
        Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
        intent.putExtra("album_id_key", album.getAlbumId());
        intent.putExtra("album_name_key", album.getAlbumName());
        startActivity(intent);
    }
}
