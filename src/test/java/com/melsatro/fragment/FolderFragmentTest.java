/*
 * The test covers the Folders tab: folder names with song counts, a tap opening a folder's screen
 * by its path, and the row menu's play and play next, checked through the playing song and the
 * saved queue.
 */
package com.melsatro.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.melsatro.R;
import com.melsatro.activity.FolderDetailActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;

public class FolderFragmentTest extends Library {
    /** Folders with song counts, a tap opening the folder's screen, the menu's play and play next. */
    @Test
    public void foldersOpenPlayAndPlayNext() {
        open();
        RecyclerView list = tab("Folders");
        assertEquals(asList("music", "sub"), titles(list));
        assertEquals("2 songs", subtitle(list, 0));
        rowView(list, 1).performClick();
        Intent intent = started(main, FolderDetailActivity.class);
        assertEquals(new File(music, "sub").getPath(), intent.getStringExtra("root_folder_path_key"));

        rowMenu(list, 1, R.id.menu_play);
        assertEquals("Birch", playing());
        // Play next puts the music folder's songs right after the current song Birch, giving
        // Birch, Aspen, Cedar.
        rowMenu(list, 0, R.id.menu_play_next);
        assertEquals(asList("Birch", "Aspen", "Cedar"), queue());
    }
}
