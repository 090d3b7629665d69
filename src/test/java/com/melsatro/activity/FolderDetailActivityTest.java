/*
 * Opens the folder screen on the directory holding Cedar's file. Only songs directly in that
 * directory are expected, so Birch, which sits in a subfolder, is left out. The same screen is
 * then sorted, searched and shuffled.
 */
package com.melsatro.activity;

import android.content.Intent;

import com.melsatro.preferences.SortPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

public class FolderDetailActivityTest extends Screens {

    /** The songs directly in the folder, sort kept as SongInFolderSort, search, shuffle. */
    @Test
    public void folderScreen() {
        // The folder path is the parent directory of Cedar's file, which also holds Aspen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderDetailActivity.class)
                .putExtra("root_folder_name_key", "music")
                .putExtra("root_folder_path_key", new File(find("Cedar").getPath()).getParent());
        FolderDetailActivity activity = start(FolderDetailActivity.class, intent);

        assertEquals(Arrays.asList("Aspen", "Cedar"), titles(songList(activity)));
        // Artist order with the positive button is ascending, and the choice must be stored as the
        // folder sort.
        assertEquals(Arrays.asList("Cedar", "Aspen"), sort(activity, SortPreferences.SORT_SONG_BY_ARTIST, true));
        assertEquals(SortPreferences.SORT_SONG_BY_ARTIST, SortPreferences.getInstance().getSongInFolderSort(activity));
        assertEquals(Collections.singletonList("Aspen"), search(activity, "asp"));
        // The shuffle order is random, so only the set of titles is compared.
        assertEquals(new HashSet<>(Arrays.asList("Aspen", "Cedar")), new HashSet<>(shuffle(activity)));
    }
}
