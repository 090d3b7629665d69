/*
 * Supplies the artist tab of ListTabFragment as a list with dividers. The base class loads artists
 * in the background with loadItems, creates the adapter once, then swaps in each reloaded list.
 * Search text goes through filter, and a sort choice is saved by storeSort before the reload that
 * applies it. A tap starts ArtistDetailActivity with the artist's id and name as extras.
 */
package com.melsatro.fragment;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.R;
import com.melsatro.activity.ArtistDetailActivity;
import com.melsatro.adapter.ArtistAdapter;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Artist;
import com.melsatro.preferences.SortPreferences;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;

/**
 * Lists every artist with album and song counts, filtered from the toolbar search box and reloaded
 * after a sort is chosen. A tap opens the artist's screen.
 */
public class ArtistFragment extends ListTabFragment<Artist, ArtistAdapter> implements ArtistAdapter.ItemListener {

    @Override
    protected ArrayList<Artist> loadItems() {
        // The order follows the stored artist sort, which ListHelper reads afresh on each call.
        return ListHelper.getInstance().getArtistList(getActivity());
    }

    @Override
    protected ArtistAdapter createAdapter(ArrayList<Artist> list) {
        return new ArtistAdapter(getActivity(), list, this);
    }

    @Override
    protected void swap(ArtistAdapter adapter, ArrayList<Artist> list) {
        adapter.swap(list);
    }

    @Override
    protected void filter(ArtistAdapter adapter, ArrayList<Artist> list, String query) {
        adapter.setFilter(MusicPlayerUtils.filterArtistList(list, query));
    }

    @Override
    protected int getMenuRes() {
        return R.menu.toolbar_with_sort_menu;
    }

    @Override
    protected void showSortDialog(MaterialDialog.SingleButtonCallback ascending,
                                  MaterialDialog.SingleButtonCallback descending) {
        // The two callbacks come from the base and ignore the press while no artists are loaded or
        // no option is selected.
        DialogManager.showSortArtistDialog(getActivity(), ascending, descending);
    }

    @Override
    protected void storeSort(int type, int sort) {
        SortPreferences.getInstance().setArtistSortType(getActivity(), type);
        // getArtistList only singles out the by-number-of-songs value; any other stored index
        // sorts by artist name.
        SortPreferences.getInstance().setArtistSort(getActivity(), sort);
    }

    @Override
    public void onArtistClick(Artist artist) {
        Intent intent = new Intent(getActivity(), ArtistDetailActivity.class);
        intent.putExtra("artist_id_key", artist.getArtistId());
        intent.putExtra("artist_name_key", artist.getArtistName());
        startActivity(intent);
    }
}
