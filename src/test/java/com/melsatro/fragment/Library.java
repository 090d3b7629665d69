/*
 * open builds MainActivity through a Robolectric controller and keeps it in main, which every
 * instance helper reads, so open must run first in each test. Helpers that act on the UI end with
 * Host.idle or later, so queued work runs before the caller asserts. The static helpers act on
 * Robolectric's latest dialog and popup menu. They also set up playlists and read stored values in
 * the media store through the application's content resolver. playing and queue read back the
 * media controller's state and the list saved in Preferences.
 */
package com.melsatro.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.MusicTest;
import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.host.Host;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.Utils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.provider.MediaStore.Audio.Media;
import static android.provider.MediaStore.Audio.Playlists;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's library driven as a user does: tabs, toolbar, row menus, dialogs; and what it leaves behind. */
public abstract class Library extends MusicTest {
    /**
     * The controller is kept so that comeBack can replay lifecycle steps on the same activity.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    protected void open(Intent intent) {
        // setup runs the activity through creation to a resumed, visible state, and Host.idle then
        // lets the host's queued work finish before main is read.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Host.idle();
        main = controller.get();
    }

    protected void open() {
        open(null);
    }

    /**
     * Pausing and stopping, then restarting and resuming, simulates a return from another screen,
     * and main is read again from the controller afterwards.
     */
    protected void comeBack() {
        controller.pause().stop();
        Host.idle();
        controller.restart().resume();
        Host.idle();
        main = controller.get();
    }

    protected List<String> tabTitles() {
        PagerAdapter pager = ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getCount(); i++) titles.add(pager.getPageTitle(i).toString());
        return titles;
    }

    protected RecyclerView tab(String title) {
        // A tab's index is its title's position in the pager adapter, so tests choose tabs by
        // title.
        int i = tabTitles().indexOf(title);
        ((SmartTabLayout) main.findViewById(R.id.tabs)).getTabAt(i).performClick();
        frames();
        // The page fragment is found inside TabFragment's child fragment manager by the tag
        // Utils.getFragmentTag builds from the pager id and index. frames runs first so the page
        // switch has time to finish.
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName())
                .getChildFragmentManager().findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, i))
                .getView().findViewById(R.id.recycleList);
    }

    /** Lets animations (page scroll, drawer, FAB) run for a second of drawn frames. */
    protected void frames() {
        // Twenty steps of 50 ms make one second, and each step draws the decor view onto an
        // offscreen 320 by 480 bitmap, so animations driven by drawing advance.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            later(50);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The intent last started from an activity, checked to open that screen. */
    protected static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected void drawer(int itemId) {
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(itemId, 0);
        later(250);
    }

    protected void clickFab() {
        main.findViewById(R.id.fab).performClick();
        Host.idle();
    }

    private Menu toolbarMenu() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    protected void search(String query) {
        MenuItem item = toolbarMenu().findItem(R.id.action_search);
        // The search view is expanded before the query is set, and false leaves the query
        // unsubmitted, so the list filters from the text change alone.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        Host.idle();
    }

    /** Picks a field (its index) and a direction button in the toolbar's sort dialog. */
    protected void sort(int field, DialogAction direction) {
        // The sort dialog opens from the toolbar menu, and the following steps act on it as
        // Robolectric's latest dialog.
        toolbarMenu().performIdentifierAction(R.id.action_sort, 0);
        dialog().setSelectedIndex(field);
        press(direction);
    }

    protected static View rowView(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so i must
        // be a row on screen.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static String subtitle(RecyclerView list, int i) {
        return ((TextView) rowView(list, i).findViewById(R.id.textSubtitle)).getText().toString();
    }

    protected static PopupMenu rowMenu(RecyclerView list, int i) {
        rowView(list, i).findViewById(R.id.imgMenu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    protected static void rowMenu(RecyclerView list, int i, int itemId) {
        PopupMenu menu = rowMenu(list, i);
        // The popup's click listener is called directly with the matching item from its menu, as a
        // tap on that item would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        Host.idle();
    }

    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void pick(String item) {
        // The item's index in the dialog's item list doubles as the child index in its
        // RecyclerView, which holds only while every item is on screen.
        dialog().getRecyclerView().getChildAt(dialog().getItems().indexOf(item)).performClick();
        Host.idle();
    }

    protected static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        Host.idle();
    }

    protected static void type(String text) {
        dialog().getInputEditText().setText(text);
        press(DialogAction.POSITIVE);
    }

    protected static void later(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.idle();
    }

    /** The song the service plays once its 300 ms start delay has passed; null if none plays. */
    protected String playing() {
        later(300);
        MediaControllerCompat c = MediaControllerCompat.getMediaController(main);
        // A title is returned only while the state is playing, and it is read from the session
        // metadata's display title.
        return c.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                ? c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE) : null;
    }

    /** The queue the service keeps. */
    protected List<String> queue() {
        List<String> titles = new ArrayList<>();
        // The titles come from the song list saved in Preferences, in saved order.
        for (Song song : Preferences.getInstance().loadCurrentSongList(main)) titles.add(song.getTitle());
        return titles;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    protected static void addPlaylist(String name, long... songIds) {
        ContentValues values = new ContentValues();
        values.put(Playlists.NAME, name);
        // The new playlist's id is the last path segment of the returned uri, and members are
        // inserted under that id in argument order.
        String id = resolver().insert(Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment();
        for (long songId : songIds) {
            values = new ContentValues();
            values.put(Playlists.Members.AUDIO_ID, songId);
            resolver().insert(Playlists.Members.getContentUri("external", Long.parseLong(id)), values);
        }
    }

    /** Each playlist in the media store as its name, a colon and its songs, e.g. "Mix: Birch". */
    protected static List<String> playlists() {
        List<String> result = new ArrayList<>();
        try (Cursor lists = resolver().query(Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"}, null, null, "_id")) {
            while (lists.moveToNext()) {
                String text = lists.getString(1) + ":";
                // Songs are read in play_order, and a playlist without songs yields just its name
                // and colon, e.g. "Road:".
                try (Cursor songs = resolver().query(Playlists.Members.getContentUri("external", lists.getLong(0)),
                        new String[]{"title"}, null, null, "play_order")) {
                    while (songs.moveToNext()) text += " " + songs.getString(0);
                }
                result.add(text);
            }
        }
        return result;
    }

    /** A number the media store keeps for the song with this title, e.g. its "_id" or "album_id". */
    protected static long stored(String title, String column) {
        try (Cursor c = resolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{column}, "title = ?", new String[]{title}, null)) {
            // The title must match a stored song, and only the first matching row is read.
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
