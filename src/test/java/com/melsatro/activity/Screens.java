/*
 * Helpers shared by the screen tests. They work only through what the user sees: rows, popup
 * menus, dialogs, the toolbar search and sort, and the shuffle button. Each action is followed by
 * Host.idle, so the lists and preferences read afterwards include its effects. find, stored and
 * shuffle read the app's own media store and Preferences directly, so tests can compare what is
 * shown with what is saved.
 */
package com.melsatro.activity;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.MusicTest;
import com.melsatro.R;
import com.melsatro.helper.ListHelper;
import com.melsatro.host.Host;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens' shared controls: row menus, dialogs, search box, sort dialog, shuffle button. */
abstract class Screens extends MusicTest {

    /** The song in the media store with this title, as the app reads it. */
    static Song find(String title) {
        for (Song song : ListHelper.getInstance().getAllSongList(RuntimeEnvironment.getApplication())) {
            if (song.getTitle().equals(title)) return song;
        }
        // A title that is not in the library fails the test and reports the missing title.
        throw new AssertionError(title);
    }

    static RecyclerView songList(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.songList);
    }

    static PopupMenu openRowMenu(RecyclerView list, int i) {
        // Tapping the row's menu icon shows a popup, which is then read back as the latest one
        // shown.
        row(list, i).findViewById(R.id.imgMenu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void rowMenu(RecyclerView list, int i, int itemId) {
        PopupMenu menu = openRowMenu(list, i);
        // The menu item's click is delivered by calling the popup's listener directly with the
        // chosen item, and then the work it posts is run.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        Host.idle();
    }

    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
    }

    /** Taps item i of the showing list dialog. */
    static void pick(int i) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The row must already have a view holder at position i for the click to be made.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
        Host.idle();
    }

    /** The titles of a playlist's songs in the media store, in play order. */
    static List<String> stored(long playlistId) {
        List<String> titles = new ArrayList<>();
        // Members are sorted by PLAY_ORDER so the list follows play order, and the cursor is
        // closed when the block ends.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    static List<String> search(Activity activity, String query) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // The query is set without submitting, so this checks filtering as the text changes.
        search.setQuery(query, false);
        Host.idle();
        return titles(songList(activity));
    }

    /** Picks option (0 title, 1 artist, 2 duration) in the toolbar's sort dialog. */
    static List<String> sort(Activity activity, int option, boolean ascending) {
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(option);
        // The positive button sorts ascending and the negative button descending. For example, a
        // title sort with the negative button turns Birch, Cedar into Cedar, Birch.
        dialog.getActionButton(ascending ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        Host.idle();
        return titles(songList(activity));
    }

    /** Taps the shuffle button; returns the queue it started, whose first song plays. */
    static List<String> shuffle(Activity activity) {
        activity.findViewById(R.id.fabShuffle).performClick();
        Host.idle();
        // Idle, then advance 300 ms, then idle again, so playback has started before its state is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.idle();
        assertTrue(Preferences.getInstance().loadShuffle(activity));
        assertEquals(PlaybackStateCompat.STATE_PLAYING,
                MediaControllerCompat.getMediaController(activity).getPlaybackState().getState());
        List<String> queue = new ArrayList<>();
        for (Song song : Preferences.getInstance().loadCurrentSongList(activity)) queue.add(song.getTitle());
        // The stored current song must be the first entry of the stored shuffled queue.
        assertEquals(queue.get(0), Preferences.getInstance().loadSongObject(activity).getTitle());
        return queue;
    }
}
