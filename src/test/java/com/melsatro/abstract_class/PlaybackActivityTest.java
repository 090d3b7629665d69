/*
 * Checks the playback controls of MainActivity after row 1 of its song list, Birch, is chosen.
 * Assertions read the playback state from the activity's MediaControllerCompat, the text of the
 * mini panel, and what Preferences stores for shuffle, repeat, song index and queue. Each click or
 * seek is followed by Host.idle so queued work finishes before checking; settle also advances the
 * main looper 300 ms for delayed work after a song change. Menu and queue buttons are checked
 * through the next started activity intent.
 */
package com.melsatro.abstract_class;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatro.MusicTest;
import com.melsatro.R;
import com.melsatro.activity.AlbumDetailActivity;
import com.melsatro.activity.MainActivity;
import com.melsatro.activity.QueueActivity;
import com.melsatro.host.Host;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackActivityTest extends MusicTest {
    private MainActivity activity;

    @Before
    public void chooseBirch() {
        // Started with no intent extras, showing the full song list.
        activity = start(MainActivity.class, null);
        // Rows are in the order Aspen, Birch, Cedar, so row 1 is Birch and the queue is all three
        // songs.
        row((RecyclerView) activity.findViewById(R.id.recycleList), 1).performClick();
        settle();
    }

    /** The mini panel shows the chosen song; play/pause, seek, next and previous drive the session. */
    @Test
    public void panelShowsSongAndDrivesPlayback() {
        assertEquals("Birch", panel(R.id.textTitle));
        assertEquals("Mira", panel(R.id.textSubtitle));
        // Choosing a song starts playback right away.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());

        click(R.id.btnPlay);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state().getState());
        // Seeking while paused moves the position but keeps the state paused; 1500 ms is shown as
        // "0:01" because whole seconds are truncated.
        seek(1500);
        assertEquals(1500, state().getPosition());
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.textDurationNow)).getText().toString());
        click(R.id.btnPlay);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        // Resuming keeps the position set while paused.
        assertEquals(1500, state().getPosition());
        seek(2500);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        assertEquals(2500, state().getPosition());

        // Next from Birch at index 1 reaches Cedar, and previous returns to Birch; settle lets the
        // song change finish before the title is read.
        click(R.id.btnNextFull);
        settle();
        assertEquals("Cedar", panel(R.id.textTitle));
        click(R.id.btnPreviousFull);
        settle();
        assertEquals("Birch", panel(R.id.textTitle));
    }

    /** Shuffle puts the song first and back; repeat cycles none, all, one; menu and queue buttons open their screens. */
    @Test
    public void shuffleRepeatMenuAndQueue() {
        click(R.id.btnShuffle);
        assertTrue(Preferences.getInstance().loadShuffle(activity));
        // Shuffling moves the current song to the front, so its index becomes 0; turning shuffle
        // off restores Aspen, Birch, Cedar and index 1.
        assertEquals("Birch", queue().get(0));
        assertEquals(0, Preferences.getInstance().loadSongIndex(activity));
        click(R.id.btnShuffle);
        assertFalse(Preferences.getInstance().loadShuffle(activity));
        assertEquals(Arrays.asList("Aspen", "Birch", "Cedar"), queue());
        assertEquals(1, Preferences.getInstance().loadSongIndex(activity));

        List<Integer> repeat = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            click(R.id.btnRepeat);
            repeat.add(Preferences.getInstance().loadRepeat(activity));
        }
        // From the starting value 0 each click steps 0 to 1, 1 to 2 and 2 back to 0.
        assertEquals(Arrays.asList(1, 2, 0), repeat);

        click(R.id.btnMenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the go-to-album item; it must open
        // AlbumDetailActivity with Birch's album name, East.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_go_to_album));
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("East", album.getStringExtra("album_name_key"));
        click(R.id.btnPlaylist);
        assertEquals(QueueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private String panel(int id) {
        return ((TextView) activity.findViewById(R.id.miniPanel).findViewById(id)).getText().toString();
    }

    /** Drags the full panel's seek bar to the position and lifts the finger. */
    private void seek(int position) {
        SeekBar seek = (SeekBar) activity.findViewById(R.id.songFullProgressBar);
        seek.setProgress(position);
        // setProgress does not fire onStopTrackingTouch, so the test calls it to act out the
        // finger being lifted.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        Host.idle();
    }

    private List<String> queue() {
        List<String> titles = new ArrayList<>();
        // The queue is read from the song list Preferences saved, not from the screen.
        for (Song song : Preferences.getInstance().loadCurrentSongList(activity)) titles.add(song.getTitle());
        return titles;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    private static void settle() {
        Host.idle();
        // 300 ms lets delayed main-looper posts run; the second Host.idle finishes any work those
        // posts queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.idle();
    }

    private PlaybackStateCompat state() {
        return MediaControllerCompat.getMediaController(activity).getPlaybackState();
    }
}
