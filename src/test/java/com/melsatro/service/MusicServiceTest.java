/*
 * Robolectric tests of MusicService's media session. They send custom commands and transport
 * controls through a MediaControllerCompat and check the queue, index and state the service keeps
 * in Preferences and the session. Each command is followed by settle, which runs the main looper,
 * waits for AsyncTasks and advances the clock 300 ms so delayed work has landed before the
 * asserts. select stores a list as the current one before sending command_song_selected.
 * assertPlaying compares the stored queue, the session title and the stored index, and requires
 * STATE_PLAYING. One test builds a second service to check what it restores, and another reads the
 * service's audio effect fields by reflection.
 */
package com.melsatro.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.google.gson.Gson;
import com.melsatro.MusicTest;
import com.melsatro.helper.ListHelper;
import com.melsatro.host.Host;
import com.melsatro.model.Song;
import com.melsatro.preferences.EqualizerPreferences;
import com.melsatro.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;
import static com.melsatro.Constant.ACTION_NEXT;
import static com.melsatro.Constant.ACTION_PLAY_PAUSE;
import static com.melsatro.Constant.ACTION_PREVIOUS;
import static com.melsatro.Constant.ACTION_STOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicServiceTest extends MusicTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in connect for each test; restoresQueueAndHandlesIntentActions points it at its own
     * second service, so the helpers then talk to that one.
     */
    private MediaControllerCompat controller;
    /**
     * Every song in the store in ListHelper's order; the asserted queues show Aspen, Birch, Cedar.
     */
    private ArrayList<Song> all;

    /**
     * Runs before each test. The controller is a client of host.service's session, so sendCommand
     * and the transport controls reach that service's session callback.
     */
    @Before
    public void connect() throws Exception {
        controller = new MediaControllerCompat(app, host.service.getSessionToken());
        all = ListHelper.getInstance().getAllSongList(app);
    }

    /** Rules: song selected with and without a list change, play next, add to queue, add a list to queue and to play next. */
    @Test
    public void selectAndAddCommands() {
        select(all, 2);
        assertPlaying("Cedar", 2, "Aspen", "Birch", "Cedar");
        // Without list_change_key the stored queue stays as it is and only the index moves, here
        // to Aspen at 0.
        command("command_song_selected", bundle("song_index_key", 0));
        assertPlaying("Aspen", 0, "Aspen", "Birch", "Cedar");

        // Play next puts Cedar right after the playing Aspen, and add to queue appends Birch,
        // giving Aspen, Cedar, Birch, Cedar, Birch.
        command("command_play_next", bundle("song_object_key", new Gson().toJson(all.get(2))));
        command("command_add_to_queue", bundle("song_object_key", new Gson().toJson(all.get(1))));
        assertPlaying("Aspen", 0, "Aspen", "Cedar", "Birch", "Cedar", "Birch");
        // The list variants keep the same rule, as the asserted queue shows. Birch's artist list,
        // Birch and Cedar, goes right after Aspen. Aspen's album list, Aspen alone, goes to the
        // end.
        command("command_add_list_to_queue", bundle("list_type_key", "AlbumAdapter", "album_id_key", all.get(0).getAlbumId()));
        command("command_add_list_to_play_next", bundle("list_type_key", "ArtistAdapter", "artist_id_key", all.get(1).getArtistId()));
        assertPlaying("Aspen", 0, "Aspen", "Birch", "Cedar", "Cedar", "Birch", "Cedar", "Birch", "Aspen");
    }

    /** Rules: deleting a song before or at the active one, and a song list holding the active song, plays the song that followed. */
    @Test
    public void deleteSongAndSongList() throws Exception {
        // Puts a fourth song, Dune, into the music folder and rescans, so the store and the
        // refreshed all hold Aspen, Birch, Cedar and Dune.
        song("song1.mp3", new File(music, "dune.mp3"), "Dune", "Zed", "South", "Jazz", "2004", "2");
        host.store.scan(music);
        all = ListHelper.getInstance().getAllSongList(app);
        select(all, 1);
        // Deleting Aspen, which stands before the playing Birch, shifts Birch from index 1 to 0
        // and playback goes on.
        command("command_delete_song", bundle("song_id_key", all.get(0).getSongId()));
        assertPlaying("Birch", 0, "Birch", "Cedar", "Dune");
        // all.get(1) is Birch, the playing song itself, so the following Cedar starts at index 0.
        command("command_delete_song", bundle("song_id_key", all.get(1).getSongId()));
        assertPlaying("Cedar", 0, "Cedar", "Dune");

        // all still holds the four songs fetched before the deletions, so the queue is stored
        // again as Aspen, Birch, Cedar, Dune, with Cedar at index 2.
        select(all, 2);
        String mira = new Gson().toJson(ListHelper.getInstance().getSongInArtist(app, all.get(2).getArtistId()));
        // Deleting the songs of Cedar's artist removes Birch and Cedar. That leaves Aspen and
        // Dune, and Dune, which followed the playing Cedar, plays at index 1.
        command("command_delete_song_list", bundle("song_list_key", mira));
        assertPlaying("Dune", 1, "Aspen", "Dune");
    }

    /** A new service restores the stored queue, song and position; the intent actions of widget, notification and sleep timer drive it. */
    @Test
    public void restoresQueueAndHandlesIntentActions() throws Exception {
        // Written before the service is built, so its startup finds this queue, index 1 and a
        // position of 1500 ms.
        Preferences.getInstance().storeCurrentList(app, all);
        Preferences.getInstance().storeSongIndex(app, 1);
        Preferences.getInstance().storeSongPosition(app, 1500);
        // A separate service from host.service; the controller is pointed at its session instead.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        controller = new MediaControllerCompat(app, service.getSessionToken());
        // The stored song is restored but not started.
        assertState(STATE_PAUSED);
        assertEquals("Birch", title());

        action(service, ACTION_PLAY_PAUSE);
        assertState(STATE_PLAYING);
        // Playback resumes from the stored position, not from 0.
        assertEquals(1500, controller.getPlaybackState().getPosition());
        action(service, ACTION_PLAY_PAUSE);
        assertState(STATE_PAUSED);
        action(service, ACTION_NEXT);
        assertEquals("Cedar", title());
        action(service, ACTION_PREVIOUS);
        assertEquals("Birch", title());
        action(service, ACTION_STOP);
        assertState(STATE_STOPPED);
        // ACTION_STOP stops the service itself as well as playback.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Unplugged headphones pause; a transient focus loss pauses until focus returns; a lasting loss pauses, then stops after 30 s. */
    @Test
    public void noisyAndFocusLossPause() {
        select(all, 1);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertState(STATE_PAUSED);
        controller.getTransportControls().play();
        assertState(STATE_PLAYING);

        // The listener the service passed with its last audio focus request; calling it directly
        // plays the part of the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertState(STATE_PAUSED);
        // Regaining focus after a transient loss resumes playback by itself.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertState(STATE_PLAYING);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertState(STATE_PAUSED);
        // After a lasting loss, advancing the clock 30 s lets the service's delayed stop run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertState(STATE_STOPPED);
    }

    /** Each new song gets the stored preset or custom bands, and virtualizer and bass boost by their own switches. */
    @Test
    public void equalizerSettingsAppliedToEachSong() {
        EqualizerPreferences eq = EqualizerPreferences.getInstance();
        eq.setEqualizer(app, true);
        // Preset 7 yields the levels of ShadowEqualizer's preset at index 7, 400, 200, -200, 200
        // and 500 mB, as the first assert shows.
        eq.setEqualizerPreset(app, "7");
        select(all, 1);
        assertEquals(Arrays.asList(400, 200, -200, 200, 500), bands());
        // Both switches are still off, so the service has not created these effects.
        assertNull(effect("mVirtualizer"));
        assertNull(effect("mBassBoost"));

        // 10 is past the ten presets ShadowEqualizer lists (0 to 9); the assert below shows that
        // the next song's bands then take the values stored by setEqualizerParams.
        eq.setEqualizerPreset(app, "10");
        eq.setEqualizerParams(app, "100:-200:300:0:-500:");
        // Settings are read when a song starts, so the skip is what applies the changed ones.
        next();
        assertEquals(Arrays.asList(100, -200, 300, 0, -500), bands());

        eq.setEqualizer(app, false);
        eq.setVirtualizer(app, true);
        eq.setVirtualizerParam(app, 600);
        eq.setBassboost(app, true);
        eq.setBassboostParam(app, 400);
        next();
        // With the equalizer switched off the new song gets no Equalizer, while the two other
        // effects are created, enabled and given the stored strengths.
        assertNull(effect("mEqualizer"));
        Virtualizer virtualizer = effect("mVirtualizer");
        BassBoost bassBoost = effect("mBassBoost");
        assertTrue(virtualizer.getEnabled() && bassBoost.getEnabled());
        assertEquals(600, virtualizer.getRoundedStrength());
        assertEquals(400, bassBoost.getRoundedStrength());
    }

    /** Rules: on completion repeat one replays, all wraps and none stops after the last song; skips wrap both ways. */
    @Test
    public void repeatModesAndSkipWrap() {
        // From the last song, next wraps to the first, and previous wraps back.
        select(all, 2);
        next();
        assertPlaying("Aspen", 0, "Aspen", "Birch", "Cedar");
        previous();
        assertPlaying("Cedar", 2, "Aspen", "Birch", "Cedar");

        // With 2 stored, completing Cedar starts Cedar again at index 2.
        Preferences.getInstance().storeRepeat(app, 2);
        complete();
        assertPlaying("Cedar", 2, "Aspen", "Birch", "Cedar");
        // With 1 stored, completing the last song wraps to Aspen at index 0.
        Preferences.getInstance().storeRepeat(app, 1);
        complete();
        assertPlaying("Aspen", 0, "Aspen", "Birch", "Cedar");
        Preferences.getInstance().storeRepeat(app, 0);
        // With 0 stored, previous from Aspen wraps to Cedar, and completing that last song leaves
        // Cedar loaded but stopped.
        previous();
        complete();
        assertEquals("Cedar", title());
        assertState(STATE_STOPPED);
    }

    /** Plays Cedar, the last and shortest song, to its end. */
    private void complete() {
        // Advancing the looper clock by Cedar's duration lets the shadow media player, told that
        // length when the store scanned the file, report completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(all.get(2).getDuration()));
        settle();
    }

    private void next() {
        controller.getTransportControls().skipToNext();
        settle();
    }

    private void previous() {
        controller.getTransportControls().skipToPrevious();
        settle();
    }

    private List<Integer> bands() {
        Equalizer equalizer = effect("mEqualizer");
        List<Integer> levels = new ArrayList<>();
        // getBandLevel gives short millibels. The int cast boxes them as Integer, so the list can
        // equal Arrays.asList of int literals.
        for (short i = 0; i < equalizer.getNumberOfBands(); i++) levels.add((int) equalizer.getBandLevel(i));
        return levels;
    }

    private <T> T effect(String name) {
        // Reads a private field of host.service by name, typed by the caller's variable; null
        // means the service has not created that effect.
        return ReflectionHelpers.getField(host.service, name);
    }

    private static void action(MusicService service, String action) {
        // Robolectric does not deliver service starts, so the intent goes straight to
        // onStartCommand.
        service.onStartCommand(new Intent(action), 0, 1);
        settle();
    }

    /**
     * Compares the queue stored in Preferences, the title from the session's metadata and the
     * index from Preferences.
     */
    private void assertPlaying(String title, int index, String... queue) {
        List<String> titles = new ArrayList<>();
        for (Song song : Preferences.getInstance().loadCurrentSongList(app)) titles.add(song.getTitle());
        assertEquals(Arrays.asList(queue), titles);
        assertEquals(title, title());
        assertEquals(index, Preferences.getInstance().loadSongIndex(app));
        assertState(STATE_PLAYING);
    }

    /** Stores the list as the current one and selects a song of it, as the library screens do. */
    private void select(ArrayList<Song> list, int index) {
        // With list_change_key true the service takes this stored list as its new queue before
        // playing the index, unlike the plain selection in selectAndAddCommands.
        Preferences.getInstance().storeCurrentList(app, list);
        command("command_song_selected", bundle("list_change_key", true, "song_index_key", index));
    }

    /**
     * Reads the arguments as key, value pairs. Long is tried before Integer, and any value that is
     * none of String, Long or Integer is cast to Boolean, so another type throws
     * ClassCastException.
     */
    private static Bundle bundle(Object... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof String) b.putString(key, (String) value);
            else if (value instanceof Long) b.putLong(key, (Long) value);
            else if (value instanceof Integer) b.putInt(key, (Integer) value);
            else b.putBoolean(key, (Boolean) value);
        }
        return b;
    }

    private void command(String command, Bundle extras) {
        controller.sendCommand(command, extras, null);
        settle();
    }

    /**
     * The first idle runs ready messages and waits for AsyncTasks. The 300 ms advance releases
     * delayed messages, and the second idle runs the work they started.
     */
    private static void settle() {
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.idle();
    }

    private String title() {
        MediaMetadataCompat metadata = controller.getMetadata();
        // Null before the session has any metadata.
        return metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
    }

    private void assertState(int state) {
        // Idles first so that pending state changes have reached the controller.
        Host.idle();
        assertEquals(state, controller.getPlaybackState().getState());
    }
}
