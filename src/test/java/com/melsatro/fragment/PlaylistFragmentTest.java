/*
 * Tests cover the Playlists tab: the automatic "Recently added" list sits on top, and user
 * playlists come from the FAB or from addPlaylist writing to the media store. They also cover
 * renaming and deleting through row menus and playing the auto playlist. Results are checked both
 * in the list's titles and in the store through playlists().
 */
package com.melsatro.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.afollestad.materialdialogs.DialogAction;
import com.melsatro.R;
import com.melsatro.activity.PlaylistDetailActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static java.util.Collections.emptyList;

public class PlaylistFragmentTest extends Library {
    /** "Recently added" first, then the user's playlists; the FAB adds one; a tap opens a playlist. */
    @Test
    public void playlistsAddAndOpen() {
        // Mix is created in the store before the screen opens, with Cedar as its only member.
        addPlaylist("Mix", stored("Cedar", "_id"));
        open();
        RecyclerView list = tab("Playlists");
        clickFab();
        type("Road");
        assertEquals(asList("Recently added", "Mix", "Road"), titles(list));
        // "Recently added" holds all three songs of the library.
        assertEquals("3 songs", subtitle(list, 0));
        assertEquals(asList("Mix: Cedar", "Road:"), playlists());

        rowView(list, 1).performClick();
        Intent intent = started(main, PlaylistDetailActivity.class);
        assertEquals("Mix", intent.getStringExtra("playlist_name_key"));
    }

    /** Row menu: rename and delete a user playlist; the auto playlist offers neither. */
    @Test
    public void renameAndDeleteOnlyUserPlaylists() {
        addPlaylist("Mix");
        open();
        RecyclerView list = tab("Playlists");
        rowMenu(list, 1, R.id.menu_rename_playlist);
        type("Trip");
        assertEquals(asList("Recently added", "Trip"), titles(list));
        // After the rename, Trip is still row 1, and the delete takes effect only once the
        // dialog's positive button confirms it.
        rowMenu(list, 1, R.id.menu_delete_playlist);
        press(DialogAction.POSITIVE);
        assertEquals(singletonList("Recently added"), titles(list));
        assertEquals(emptyList(), playlists());

        // Row 0 is the auto playlist, and its menu keeps play but offers neither rename nor
        // delete.
        Menu auto = rowMenu(list, 0).getMenu();
        assertNotNull(auto.findItem(R.id.menu_play));
        assertNull(auto.findItem(R.id.menu_rename_playlist));
        assertNull(auto.findItem(R.id.menu_delete_playlist));
    }

    /** ListHelper's auto playlist: the newest songs first. */
    @Test
    public void recentlyAddedPlaysNewestFirst() throws Exception {
        open();
        // Dune is added and scanned after the screen opens, so it is the newest song and must lead
        // both the playing song and the queue, with Birch, Cedar and Aspen after it.
        song("song1.mp3", new File(music, "dune.mp3"), "Dune", "Zed", "West", "Pop", "2005", "1");
        host.store.scan(new File(music, "dune.mp3"));
        rowMenu(tab("Playlists"), 0, R.id.menu_play);
        assertEquals("Dune", playing());
        assertEquals(asList("Dune", "Birch", "Cedar", "Aspen"), queue());
    }
}
