/*
 * Drives the artist screen from an intent carrying Birch's artist id, then checks its two lists
 * together. The album list is read as the view just before the song list, and the steps share
 * state: deleting Birch must empty the East album and the song list, and shuffle then runs over
 * what is left.
 */
package com.melsatro.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melsatro.R;
import com.melsatro.model.Song;
import com.melsatro.preferences.SortPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ArtistDetailActivityTest extends Screens {

    /**
     * The artist's albums (a tap opens the album) and songs, sort, search, a song deleted
     * from the row menu also leaves the albums, shuffle.
     */
    @Test
    public void artistScreen() {
        Song birch = find("Birch");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistDetailActivity.class)
                .putExtra("artist_id_key", birch.getArtistId()).putExtra("artist_name_key", "Mira");
        ArtistDetailActivity activity = start(ArtistDetailActivity.class, intent);
        RecyclerView songs = songList(activity);
        ViewGroup column = (ViewGroup) songs.getParent();
        // The album list is not looked up by id; it is taken as the sibling placed directly before
        // the song list in their shared parent, so a layout change that moves either view breaks
        // this lookup.
        RecyclerView albums = (RecyclerView) column.getChildAt(column.indexOfChild(songs) - 1);

        assertEquals(Arrays.asList("East", "North"), titles(albums));
        assertEquals(Arrays.asList("Birch", "Cedar"), titles(songs));
        row(albums, 0).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(birch.getAlbumId(), album.getLongExtra("album_id_key", -1));
        assertEquals("East", album.getStringExtra("album_name_key"));

        // Title order with the negative button is descending, so Birch, Cedar becomes Cedar,
        // Birch.
        assertEquals(Arrays.asList("Cedar", "Birch"), sort(activity, SortPreferences.SORT_SONG_BY_TITLE, false));
        assertEquals(Collections.singletonList("Birch"), search(activity, "bir"));
        // Deleting Birch through the row menu needs the confirm dialog. East disappears from the
        // albums afterwards, so Birch was the artist's only song on that album.
        rowMenu(songs, 0, R.id.menu_delete_song);
        confirm();
        assertEquals(Collections.singletonList("North"), titles(albums));
        assertEquals(Collections.singletonList("Cedar"), titles(songs));
        assertFalse(new File(birch.getPath()).exists());

        // After the delete only Cedar is left, so the shuffled queue holds just that song.
        assertEquals(Collections.singletonList("Cedar"), shuffle(activity));
    }
}
