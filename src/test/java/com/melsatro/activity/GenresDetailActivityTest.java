/*
 * Opens the genre screen for Rock and checks its songs, a descending title sort stored as the
 * genre sort type, a search, and shuffle.
 */
package com.melsatro.activity;

import android.content.Intent;

import com.melsatro.helper.ListHelper;
import com.melsatro.model.Genre;
import com.melsatro.preferences.SortPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

public class GenresDetailActivityTest extends Screens {

    /** The genre's songs, sort kept as SongInGenresSort, search, shuffle. */
    @Test
    public void genreScreen() {
        // Rock is taken by its position in the genre list. The next assertion fails if that order
        // changes, before any screen is started.
        Genre rock = ListHelper.getInstance().getGenresList(RuntimeEnvironment.getApplication()).get(1);
        assertEquals("Rock", rock.getGenreName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenresDetailActivity.class)
                .putExtra("genres_id_key", rock.getGenreId()).putExtra("genres_name_key", "Rock");
        GenresDetailActivity activity = start(GenresDetailActivity.class, intent);

        assertEquals(Arrays.asList("Birch", "Cedar"), titles(songList(activity)));
        assertEquals(Arrays.asList("Cedar", "Birch"), sort(activity, SortPreferences.SORT_SONG_BY_TITLE, false));
        // Pressing the negative button in the sort dialog is what stores the descending type.
        assertEquals(SortPreferences.SORT_BY_DESCENDING, SortPreferences.getInstance().getSongInGenresSortType(activity));
        assertEquals(Collections.singletonList("Cedar"), search(activity, "ced"));
        // The shuffled order is random, so the titles are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("Birch", "Cedar")), new HashSet<>(shuffle(activity)));
    }
}
