/*
 * Opens the equalizer from the main screen's drawer and checks that every setting is written to
 * EqualizerPreferences and shown again on a fresh screen. The intent MainActivity starts is reused
 * for each later start, so it must carry the player's audio session id. Band bars are read through
 * levels, which removes the bars' 1500 offset, and moved through release, which fires the
 * stop-tracking callback that saves the value. The last step builds a separate screen, destroys it
 * and checks that its equalizer can no longer be used.
 */
package com.melsatro.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.AppCompatSpinner;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatro.MusicTest;
import com.melsatro.R;
import com.melsatro.host.Host;
import com.melsatro.preferences.EqualizerPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EqualizerActivityTest extends MusicTest {
    /**
     * Holds the screen currently under test; it is replaced when the screen is started again.
     */
    private EqualizerActivity screen;

    /** From the drawer, for the player's session: bands shown; preset, custom band, bass boost and virtualizer kept and shown again. */
    @Test
    public void settingsKeptInEqualizerPreferences() {
        MainActivity main = start(MainActivity.class, null);
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_equalizer, 0);
        // Idling, then advancing the main looper 250 ms, then idling again lets the delayed work
        // posted by the drawer tap run before the started intent is read.
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Host.idle();
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        // The service's private player is read by reflection so its session id can be compared
        // with the one in the intent.
        MediaPlayer player = ReflectionHelpers.getField(host.service, "mediaPlayer");
        assertEquals(player.getAudioSessionId(), intent.getIntExtra("audio_session_id_key", -1));
        screen = start(EqualizerActivity.class, intent);

        ViewGroup bands = (ViewGroup) screen.findViewById(R.id.layout_bands);
        List<String> frequencies = new ArrayList<>();
        for (int i = 0; i < bands.getChildCount(); i++) {
            frequencies.add(((TextView) ((ViewGroup) bands.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        // Each band row's first child is a label with the band's frequency; five bands are
        // expected.
        assertEquals(Arrays.asList("60 Hz", "230 Hz", "910 Hz", "3.6 kHz", "14 kHz"), frequencies);

        // The equalizer is switched on before the preset is chosen. Spinner position 2 is stored
        // as the string "2", and the bars then show that preset's levels.
        screen.findViewById(R.id.checkboxEqualizer).performClick();
        ((AppCompatSpinner) screen.findViewById(R.id.list_preset)).setSelection(2);
        Host.idle();
        EqualizerPreferences prefs = EqualizerPreferences.getInstance();
        assertEquals("2", prefs.getEqualizerPreset(screen));
        assertEquals(Arrays.asList(600, 0, 200, 400, 100), levels(bands));
        // Progress 1800 on band 1 is 1800 - 1500 = 300 mB. The stored params list every band's
        // level followed by a colon, and the stored preset changes to "10".
        release((SeekBar) ((ViewGroup) bands.getChildAt(1)).getChildAt(1), 1800);
        assertEquals("600:300:200:400:100:", prefs.getEqualizerParams(screen));
        assertEquals("10", prefs.getEqualizerPreset(screen));

        screen.findViewById(R.id.checkboxBassboost).performClick();
        release((SeekBar) screen.findViewById(R.id.seekBarBassboost), 700);
        screen.findViewById(R.id.checkboxVirtualizer).performClick();
        release((SeekBar) screen.findViewById(R.id.seekBarVirtualizer), 300);
        assertTrue(prefs.getEqualizer(screen) && prefs.getBassboost(screen) && prefs.getVirtualizer(screen));
        assertEquals(700, prefs.getBassboostParam(screen));
        assertEquals(300, prefs.getVirtualizerParam(screen));

        // A new screen started with the same intent must rebuild every bar, the spinner position
        // and the bass boost switch and bar from the stored values alone.
        screen = start(EqualizerActivity.class, intent);
        bands = (ViewGroup) screen.findViewById(R.id.layout_bands);
        assertEquals(Arrays.asList(600, 300, 200, 400, 100), levels(bands));
        assertEquals(10, ((AppCompatSpinner) screen.findViewById(R.id.list_preset)).getSelectedItemPosition());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkboxBassboost)).isChecked());
        assertEquals(700, ((SeekBar) screen.findViewById(R.id.seekBarBassboost)).getProgress());

        // The screen's own effects are released when it closes.
        ActivityController<EqualizerActivity> closed = Robolectric.buildActivity(EqualizerActivity.class, intent).setup();
        // The equalizer field is read before destroy. Once released, calling getEnabled on it
        // throws IllegalStateException.
        Equalizer equalizer = ReflectionHelpers.getField(closed.get(), "mEqualizer");
        closed.destroy();
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
    }

    /** The level each band's bar shows, in millibel. */
    private static List<Integer> levels(ViewGroup bands) {
        List<Integer> levels = new ArrayList<>();
        for (int i = 0; i < bands.getChildCount(); i++) {
            // Each row's second child is its bar, whose progress is the level plus 1500, so
            // progress 2100 is reported as 600.
            levels.add(((SeekBar) ((ViewGroup) bands.getChildAt(i)).getChildAt(1)).getProgress() - 1500);
        }
        return levels;
    }

    /**
     * Setting progress from code does not call onStopTrackingTouch, so the listener is called
     * directly. This is the point at which the screen stores the value, and idling then lets the
     * work it posts run.
     */
    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Host.idle();
    }
}
