/*
 * Tests RearrangeTabActivity's list of six tabs: a drag and a switch must change MainActivity's
 * tabs once it is returned to. The screen refuses to leave fewer than two tabs on. A row bound
 * again to a tab that is off must not switch off the tab it showed before.
 */
package com.melsatro.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.melsatro.R;
import com.melsatro.fragment.Library;
import com.melsatro.host.Host;
import com.melsatro.preferences.TabPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;

public class RearrangeTabActivityTest extends Library {
    /** A dragged tab and a switched-off tab change MainActivity's tabs on return. */
    @Test
    public void movedAndHiddenTabsShowInLibrary() {
        open();
        RecyclerView list = rearrange();
        // Moving row 5 to row 0 takes Folders to the front.
        WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), RearrangeTabActivity.RearrangeTabAdapter.class)
                .onMoveItem(5, 0);
        assertEquals(asList("Folders", "Tracks", "Albums", "Artists", "Genres", "Playlists"), titles(list));
        // Row 2 is now Albums, and switching it off removes it from the library.
        toggle(list, 2);
        comeBack();
        assertEquals(asList("Folders", "Tracks", "Artists", "Genres", "Playlists"), tabTitles());
    }

    /** RearrangeTabActivity: switching off is refused once only two tabs are on. */
    @Test
    public void atLeastTwoTabsStayOn() {
        RecyclerView list = rearrange();
        // Rows 0 to 3 (Tracks, Albums, Artists, Genres) are switched off, leaving only Playlists
        // and Folders on.
        for (int i = 0; i < 4; i++) toggle(list, i);
        // Switching off row 4, Playlists, is refused: its switch stays on and a toast explains
        // why.
        assertTrue(toggle(list, 4).isChecked());
        assertEquals("At least two tabs must stay on", ShadowToast.getTextOfLatestToast());
        assertTrue(TabPreferences.getInstance().isPlaylistOpen(list.getContext()));
        assertFalse(TabPreferences.getInstance().isGenreOpen(list.getContext()));
    }

    /** RearrangeTabActivity: a row bound again to a tab that is off leaves the row's earlier tab on. */
    @Test
    public void reboundRowKeepsEarlierTabOn() {
        TabPreferences.getInstance().setAlbumOpen(RuntimeEnvironment.getApplication(), false);
        RecyclerView list = rearrange();
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is bound first to Tracks, which is on, and then to Albums, which is off.
        // Setting the switch for Albums must not be taken as switching Tracks off.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertTrue(TabPreferences.getInstance().isTrackOpen(list.getContext()));
    }

    private static RecyclerView rearrange() {
        return (RecyclerView) start(RearrangeTabActivity.class, null).findViewById(R.id.recycleList);
    }

    /**
     * Flips the row's switch and idles so the change it causes is stored before the caller checks.
     */
    private static SwitchCompat toggle(RecyclerView list, int i) {
        SwitchCompat widget = (SwitchCompat) row(list, i).findViewById(R.id.switchWidget);
        widget.setChecked(!widget.isChecked());
        Host.idle();
        return widget;
    }
}
