/*
 * Builds the playlist "Mix" from three songs and drives its screen: play order, the hidden banner,
 * a drag written back to the media store, removal from the playlist, search and shuffle. After
 * each change, stored reads the store so the screen and the store can be compared. A second test
 * opens the auto playlist with id -1 and checks that it offers no reordering or removal.
 */
package com.melsatro.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.melsatro.R;
import com.melsatro.adapter.SongInPlaylistAdapter;
import com.melsatro.helper.ListHelper;
import com.melsatro.utils.PlaylistUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlaylistDetailActivityTest extends Screens {

    /** Songs in play order, hidden banner, drag written to the store, remove from playlist, search, shuffle. */
    @Test
    public void playlistScreen() {
        Context context = RuntimeEnvironment.getApplication();
        PlaylistUtils.addNewPlaylist(context, "Mix");
        // The new playlist is the first entry of this list, which is how its id is found.
        long id = ListHelper.getInstance().getPlayList(context, true).get(0).getPlaylistId();
        // Songs are added in the order Cedar, Aspen, Birch, and that order becomes the play order.
        for (String title : new String[]{"Cedar", "Aspen", "Birch"}) {
            PlaylistUtils.addSongToPlaylist(context, find(title).getSongId(), id);
        }
        PlaylistDetailActivity activity = open(id, "Mix");
        RecyclerView songs = songList(activity);
        assertEquals(Arrays.asList("Cedar", "Aspen", "Birch"), titles(songs));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // Moving item 0 to position 2 takes Cedar from the top to the end, and the new order must
        // also reach the store.
        WrapperAdapterUtils.findWrappedAdapter(songs.getAdapter(), SongInPlaylistAdapter.class).onMoveItem(0, 2);
        assertEquals(Arrays.asList("Aspen", "Birch", "Cedar"), titles(songs));
        assertEquals(Arrays.asList("Aspen", "Birch", "Cedar"), stored(id));

        // Row 1 is Birch. Removing it from the playlist leaves its file on disk.
        rowMenu(songs, 1, R.id.menu_remove_from_playlist);
        assertEquals(Arrays.asList("Aspen", "Cedar"), titles(songs));
        assertEquals(Arrays.asList("Aspen", "Cedar"), stored(id));
        assertTrue(new File(find("Birch").getPath()).exists());

        assertEquals(Arrays.asList("Cedar"), search(activity, "ced"));
        assertEquals(new HashSet<>(Arrays.asList("Aspen", "Cedar")), new HashSet<>(shuffle(activity)));
    }

    /** The auto playlist ("Recently added", id -1): newest first, no drag handle, no remove entry. */
    @Test
    public void autoPlaylistScreen() {
        RecyclerView songs = songList(open(-1, "Recently added"));
        // Newest first: Birch, Cedar, Aspen.
        assertEquals(Arrays.asList("Birch", "Cedar", "Aspen"), titles(songs));
        assertEquals(View.GONE, row(songs, 0).findViewById(R.id.dragView).getVisibility());
        // The menu item is looked up, not clicked; it must not exist for this playlist.
        assertNull(openRowMenu(songs, 0).getMenu().findItem(R.id.menu_remove_from_playlist));
    }

    /**
     * Starts the playlist screen with the id and name extras it reads.
     */
    private static PlaylistDetailActivity open(long id, String name) {
        return start(PlaylistDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlaylistDetailActivity.class)
                .putExtra("playlist_id_key", id).putExtra("playlist_name_key", name));
    }
}
