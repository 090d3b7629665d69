/*
 * Tests QueueActivity over a queue of all songs sorted by title, started by a select command sent
 * through the media controller. playingTitle advances the clock until the session metadata is
 * updated, and current checks that the stored queue and index still point at the playing song
 * after each drag or removal through SongQueueAdapter.
 */
package com.melsatro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.melsatro.R;
import com.melsatro.adapter.SongQueueAdapter;
import com.melsatro.helper.ListHelper;
import com.melsatro.host.Host;
import com.melsatro.preferences.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QueueActivityTest extends Screens {

    /** The queue's rows, a tap plays that song, the FAB saves the queue to a new or existing playlist. */
    @Test
    public void queueScreen() {
        QueueActivity activity = playing(0);
        RecyclerView songs = songList(activity);
        assertEquals(Arrays.asList("Aspen", "Birch", "Cedar"), titles(songs));

        // Row 2 is Cedar, and tapping it must make Cedar the song playing.
        row(songs, 2).performClick();
        Host.idle();
        assertEquals("Cedar", playingTitle(activity));

        activity.findViewById(R.id.fab).performClick();
        Host.idle();
        // The first FAB dialog's item 0 leads to a name dialog for a new playlist. The second
        // time, item 1 is picked, and the playlist "Mix" must end up holding the queue's three
        // songs in order.
        pick(0);
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Mix");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        activity.findViewById(R.id.fab).performClick();
        Host.idle();
        pick(1);
        long mix = ListHelper.getInstance().getPlayList(activity, true).get(0).getPlaylistId();
        assertEquals(Arrays.asList("Aspen", "Birch", "Cedar"), stored(mix));
    }

    /**
     * SongQueueAdapter keeps the stored current index on the playing song when a row is dragged
     * (the current one, one from below across it, one from above across it) or removed (before
     * it, or it itself, which plays the next).
     */
    @Test
    public void queueIndexFollowsPlayingSong() throws Exception {
        // A fourth song is added and scanned so the queue sorted by title becomes Aspen, Birch,
        // Cedar, Dogwood, with Birch playing at index 1.
        song("song1.mp3", new File(music, "dogwood.mp3"), "Dogwood", "Zed", "West", "Jazz", "2005", "1");
        host.store.scan(music);
        QueueActivity activity = playing(1);
        RecyclerView songs = songList(activity);
        SongQueueAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(songs.getAdapter(), SongQueueAdapter.class);
        // Dogwood moves from below Birch to the top, which pushes Birch to index 2.
        move(adapter, 3, 0);
        assertEquals(2, current(activity, "Birch"));
        // Dogwood moves from above Birch to the end, which brings Birch back to index 1.
        move(adapter, 0, 3);
        assertEquals(1, current(activity, "Birch"));
        // Birch itself moves to position 2, giving Aspen, Cedar, Birch, Dogwood.
        move(adapter, 1, 2);
        assertEquals(2, current(activity, "Birch"));
        // Removing Aspen, which is before Birch, gives Cedar, Birch, Dogwood, with Birch at index
        // 1.
        rowMenu(songs, 0, R.id.menu_remove_from_queue);
        assertEquals(1, current(activity, "Birch"));
        // Removing Birch, the playing song, starts Dogwood, which now sits at index 1.
        rowMenu(songs, 1, R.id.menu_remove_from_queue);
        assertEquals(1, current(activity, "Dogwood"));
        assertEquals(Arrays.asList("Cedar", "Dogwood"), titles(songs));
    }

    /** The queue screen over all songs by title, playing song index. */
    private static QueueActivity playing(int index) {
        Context context = RuntimeEnvironment.getApplication();
        // The whole library is stored as the current list first, so the song index sent below
        // refers to it.
        Preferences.getInstance().storeCurrentList(context, ListHelper.getInstance().getAllSongList(context));
        QueueActivity activity = start(QueueActivity.class, null);
        Bundle b = new Bundle();
        b.putBoolean("list_change_key", true);
        b.putInt("song_index_key", index);
        // The list change flag with the index makes the service load the stored list and play that
        // entry.
        MediaControllerCompat.getMediaController(activity).sendCommand("command_song_selected", b, null);
        Host.idle();
        // Called for its wait only: it returns once the metadata has had time to update.
        playingTitle(activity);
        return activity;
    }

    private static String playingTitle(QueueActivity activity) {
        // Advances 300 ms, then idles, so the session's metadata reflects the latest change.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.idle();
        return MediaControllerCompat.getMediaController(activity).getMetadata().getDescription().getTitle().toString();
    }

    private static void move(SongQueueAdapter adapter, int from, int to) {
        adapter.onMoveItem(from, to);
        Host.idle();
    }

    /** Checks title plays and is the stored queue's song at the stored index; returns that index. */
    private static int current(QueueActivity activity, String title) {
        assertEquals(title, playingTitle(activity));
        int index = Preferences.getInstance().loadSongIndex(activity);
        assertEquals(title, Preferences.getInstance().loadCurrentSongList(activity).get(index).getTitle());
        return index;
    }
}
