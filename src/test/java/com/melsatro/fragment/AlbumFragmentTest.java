/*
 * Tests drive the Albums tab through Library's helpers: the album list, search filtering, a tap
 * opening an album's screen, play from a row menu, and the sort dialog's orders.
 */
package com.melsatro.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.melsatro.R;
import com.melsatro.activity.AlbumDetailActivity;

import org.junit.Test;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;

public class AlbumFragmentTest extends Library {
    /** The album grid, search, a tap opening the album's screen, the row menu's play. */
    @Test
    public void albumsSearchOpenAndPlay() {
        open();
        RecyclerView grid = tab("Albums");
        assertEquals(asList("East", "North", "South"), titles(grid));
        // "th" matches North and South but not East, so the search narrows the grid to album names
        // that contain the query.
        search("th");
        assertEquals(asList("North", "South"), titles(grid));
        rowView(grid, 0).performClick();
        Intent intent = started(main, AlbumDetailActivity.class);
        assertEquals("North", intent.getStringExtra("album_name_key"));
        // The album id in the intent must equal the media store's album_id for Cedar, a song on
        // North.
        assertEquals(stored("Cedar", "album_id"), intent.getLongExtra("album_id_key", 0));

        // After filtering, row 1 is South, and playing it is expected to start Aspen.
        rowMenu(grid, 1, R.id.menu_play);
        assertEquals("Aspen", playing());
    }

    /** ListHelper's album orders: by artist descending (ties by title), by number of songs ascending. */
    @Test
    public void sortDialogOrdersAlbums() throws Exception {
        // Adding a second song to East gives it two songs and the artist Mira, so the artist order
        // and the song-count order both differ from the name order.
        song("song1.mp3", new java.io.File(music, "sub/oak.mp3"), "Oak", "Mira", "East", "Rock", "2004", "2");
        host.store.scan(music);
        open();
        RecyclerView grid = tab("Albums");
        sort(1, DialogAction.NEGATIVE);
        assertEquals(asList("South", "East", "North"), titles(grid));
        sort(2, DialogAction.POSITIVE);
        assertEquals(asList("North", "South", "East"), titles(grid));
    }
}
