package com.melsatro.fragment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.melsatro.R;
import com.melsatro.service.MusicService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.robolectric.Shadows.shadowOf;

public class TrackFragmentTest extends Library {
    /** Every song with artist and length, the search box filter, a tap playing the filtered list. */
    @Test
    public void tracksFilterAndTapPlays() {
        open();
        RecyclerView list = tab("Tracks");
        assertEquals(asList("Aspen", "Birch", "Cedar"), titles(list));
        assertEquals("Zed \u2022 0:02", subtitle(list, 0));
        search("mi");
        assertEquals(asList("Birch", "Cedar"), titles(list));
        rowView(list, 1).performClick();
        assertEquals("Cedar", playing());
        assertEquals(asList("Birch", "Cedar"), queue());
    }

    /** ListHelper's song orders through the sort dialog: duration, artist (ties by title), title, both ways. */
    @Test
    public void sortDialogOrdersTracks() {
        open();
        RecyclerView list = tab("Tracks");
        sort(2, DialogAction.POSITIVE);
        assertEquals(asList("Cedar", "Aspen", "Birch"), titles(list));
        sort(1, DialogAction.NEGATIVE);
        assertEquals(asList("Aspen", "Birch", "Cedar"), titles(list));
        sort(0, DialogAction.NEGATIVE);
        assertEquals(asList("Cedar", "Birch", "Aspen"), titles(list));
    }

    /** Row menu: add to playlist offers no auto playlist and lands in the store; delete removes row, file and its genre. */
    @Test
    public void rowMenuAddsToPlaylistAndDeletes() {
        open();
        addPlaylist("Mix");
        RecyclerView list = tab("Tracks");
        rowMenu(list, 1, R.id.menu_add_to_playlist);
        assertEquals(asList("Create new playlist", "Mix"), dialog().getItems());
        pick("Mix");
        assertEquals(singletonList("Mix: Birch"), playlists());

        rowMenu(list, 0, R.id.menu_delete_song);
        press(DialogAction.POSITIVE);
        assertEquals(asList("Birch", "Cedar"), titles(list));
        assertFalse(new File(music, "aspen.mp3").exists());
        assertEquals(singletonList("Rock"), titles(tab("Genres")));
    }

    /** SongAdapter: with no media controller (the service can't be bound), queue entries do nothing and delete still removes the song. */
    @Test
    public void rowMenuWithoutMediaController() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((Application) app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        open();
        RecyclerView list = tab("Tracks");
        rowMenu(list, 0, R.id.menu_add_to_queue);
        rowMenu(list, 0, R.id.menu_play_next);
        rowMenu(list, 0, R.id.menu_delete_song);
        press(DialogAction.POSITIVE);
        assertEquals(asList("Birch", "Cedar"), titles(list));
        assertFalse(new File(music, "aspen.mp3").exists());
    }
}
