/*
 * Exercises MainActivity through helpers shared with the other library tests: opening the screen,
 * reading tab titles, pressing the FAB, and reading what plays and the queue. Tab order and
 * visibility are stored in TabPreferences before open, so the pager is built from them. The later
 * tests cover a file opened from another app, which is handled after a delay, and the rate dialog,
 * which is counted on each return to this screen.
 */
package com.melsatro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.melsatro.R;
import com.melsatro.fragment.Library;
import com.melsatro.fragment.TabFragment;
import com.melsatro.preferences.TabPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;

public class MainActivityTest extends Library {
    /** The six tabs, the drawer behind the toolbar's button, the FAB shuffling all tracks. */
    @Test
    public void libraryShowsTabsDrawerAndShuffles() {
        open();
        assertEquals(asList("Tracks", "Albums", "Artists", "Genres", "Playlists", "Folders"), tabTitles());
        ViewGroup toolbar = (ViewGroup) main.findViewById(R.id.toolbar);
        // The toolbar's navigation button is found as its ImageButton child, and clicking it opens
        // the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        frames();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.START));

        clickFab();
        String first = playing();
        // The FAB on the Tracks tab queues all three songs, and the playing song is the queue's
        // first.
        assertEquals(3, queue().size());
        assertEquals(first, queue().get(0));
    }

    /** TabFragment: pager order from TabPreferences without hidden tabs, kept when its view is made again; the FAB finds moved tabs by tag. */
    @Test
    public void tabsFollowStoredOrderAndFabFindsMovedTabs() {
        Context context = RuntimeEnvironment.getApplication();
        // Playlists is put at index 0, Tracks at index 4, and Albums is hidden, which gives
        // Playlists, Artists, Genres, Tracks, Folders.
        TabPreferences.getInstance().setPlaylistIndex(context, 0);
        TabPreferences.getInstance().setTrackIndex(context, 4);
        TabPreferences.getInstance().setAlbumOpen(context, false);
        open();
        assertEquals(asList("Playlists", "Artists", "Genres", "Tracks", "Folders"), tabTitles());
        // With Playlists first, the FAB belongs to that tab and asks for a new playlist's name.
        clickFab();
        type("Road");
        assertEquals(singletonList("Road:"), playlists());

        tab("Artists");
        // The Artists tab has no FAB action, so the button is hidden there.
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        tab("Tracks");
        clickFab();
        assertEquals(3, queue().size());

        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName());
        // Detaching and then attaching the fragment makes its view again, and the tab order must
        // survive this.
        main.getSupportFragmentManager().beginTransaction().detach(tabs).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tabs).commitNow();
        assertEquals(asList("Playlists", "Artists", "Genres", "Tracks", "Folders"), tabTitles());
    }

    /** A song file opened from another app plays after MainActivity's 1000 ms wait. */
    @Test
    public void openingASongFilePlaysIt() {
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(music, "sub/birch.mp3"))));
        // Nothing plays until the clock passes MainActivity's 1000 ms wait.
        later(1000);
        assertEquals("Birch", playing());
        assertEquals(singletonList("Birch"), queue());
    }

    /** Each return from a screen that asks for it counts; every fifth shows the dialog until "never". */
    @Test
    public void rateDialogShowsWhenDueUntilNever() {
        open();
        // Ten returns from QueueActivity: the dialog must show on return five only. Choosing the
        // negative action there stops it on return ten.
        for (int visit = 1; visit <= 10; visit++) {
            Robolectric.buildActivity(QueueActivity.class).create();
            comeBack();
            assertEquals(visit == 5, ShadowDialog.getLatestDialog() != null);
            if (visit == 5) {
                assertEquals("Rate this app", dialog().getTitleView().getText().toString());
                press(DialogAction.NEGATIVE);
                // Clearing the latest dialog lets the null check on later returns tell whether a
                // new dialog was shown.
                ShadowDialog.reset();
            }
        }
    }
}
