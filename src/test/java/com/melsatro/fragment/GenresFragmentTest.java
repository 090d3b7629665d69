/*
 * The test covers the Genres tab: names with song counts, search narrowing to Rock, a tap opening
 * the genre's screen by name, and add to queue placing Rock's two songs in the saved queue.
 */
package com.melsatro.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.melsatro.R;
import com.melsatro.activity.GenresDetailActivity;

import org.junit.Test;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;

public class GenresFragmentTest extends Library {
    /** Genres with song counts, search, a tap opening the genre's screen, the menu's add to queue. */
    @Test
    public void genresSearchOpenAndQueue() {
        open();
        RecyclerView list = tab("Genres");
        assertEquals(asList("Jazz", "Rock"), titles(list));
        assertEquals("2 songs", subtitle(list, 1));
        // "ro" matches only Rock, so after filtering row 0 is Rock for both the tap and the row
        // menu.
        search("ro");
        assertEquals(singletonList("Rock"), titles(list));
        rowView(list, 0).performClick();
        Intent intent = started(main, GenresDetailActivity.class);
        assertEquals("Rock", intent.getStringExtra("genres_name_key"));

        rowMenu(list, 0, R.id.menu_add_to_queue);
        assertEquals(asList("Birch", "Cedar"), queue());
    }
}
