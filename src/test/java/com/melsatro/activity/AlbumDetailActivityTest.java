/*
 * Adds Alder to album North beside Cedar, rescans the music folder, and opens the album screen by
 * id and name. It then checks the list, the hidden banner, sorting by duration, the saved sort
 * choice, search and shuffle through the shared Screens helpers.
 */
package com.melsatro.activity;

import android.content.Intent;
import android.view.View;

import com.melsatro.R;
import com.melsatro.preferences.SortPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

public class AlbumDetailActivityTest extends Screens {

    /** The album's songs, sort kept as SongInAlbumSort, search, shuffle, hidden banner. */
    @Test
    public void albumScreen() throws Exception {
        // song3.mp3 is 3 s long and Cedar's file 1 s, so sorting by duration puts Cedar first.
        song("song3.mp3", new File(music, "alder.mp3"), "Alder", "Zed", "North", "Folk", "2004", "2");
        // Rescanning is needed for the store to see the file added after setup.
        host.store.scan(music);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("album_id_key", find("Cedar").getAlbumId()).putExtra("album_name_key", "North");
        AlbumDetailActivity activity = start(AlbumDetailActivity.class, intent);

        assertEquals(Arrays.asList("Alder", "Cedar"), titles(songList(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(Arrays.asList("Cedar", "Alder"), sort(activity, SortPreferences.SORT_SONG_BY_DURATION, true));
        assertEquals(SortPreferences.SORT_SONG_BY_DURATION, SortPreferences.getInstance().getSongInAlbumSort(activity));
        assertEquals(Arrays.asList("Alder"), search(activity, "ald"));
        // Compared as sets because shuffle order is random; only membership is fixed.
        assertEquals(new HashSet<>(Arrays.asList("Alder", "Cedar")), new HashSet<>(shuffle(activity)));
    }
}
