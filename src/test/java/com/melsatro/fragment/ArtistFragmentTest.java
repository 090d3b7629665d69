package com.melsatro.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.melsatro.R;
import com.melsatro.activity.ArtistDetailActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;

public class ArtistFragmentTest extends Library {
    /** Artists with album and song counts, sort by number of songs, a tap opening the artist's screen. */
    @Test
    public void artistsWithCountsSortAndOpen() {
        open();
        RecyclerView list = tab("Artists");
        assertEquals(asList("Mira", "Zed"), titles(list));
        assertEquals("2 albums \u2022 2 songs", subtitle(list, 0));
        sort(1, DialogAction.POSITIVE);
        assertEquals(asList("Zed", "Mira"), titles(list));
        rowView(list, 1).performClick();
        Intent intent = started(main, ArtistDetailActivity.class);
        assertEquals("Mira", intent.getStringExtra("artist_name_key"));
        assertEquals(stored("Birch", "artist_id"), intent.getLongExtra("artist_id_key", 0));
    }

    /** Row menu "edit tags" renames the artist in every one of its files, and the list follows. */
    @Test
    public void renameArtistWritesTagsToFiles() throws Exception {
        open();
        RecyclerView list = tab("Artists");
        rowMenu(list, 0, R.id.menu_edit_tags);
        type("Nora");
        assertEquals("Nora", artist(new File(music, "cedar.mp3")));
        assertEquals("Nora", artist(new File(music, "sub/birch.mp3")));
        assertEquals(asList("Nora", "Zed"), titles(list));
    }

    /** Renaming the artist of a file that has no tag yet gives the file one, as the tag editors do. */
    @Test
    public void renameArtistOfUntaggedFile() throws Exception {
        File plain = new File(music, "plain.mp3");
        Files.copy(getClass().getResourceAsStream("/audio/song1.mp3"), plain.toPath());
        host.store.scan(plain);
        open();
        RecyclerView list = tab("Artists");
        assertEquals(asList("<unknown>", "Mira", "Zed"), titles(list));
        rowMenu(list, 0, R.id.menu_edit_tags);
        type("Nora");
        assertEquals("Nora", artist(plain));
    }

    private static String artist(File file) throws Exception {
        return AudioFileIO.read(file).getTag().getFirst(FieldKey.ARTIST);
    }
}
