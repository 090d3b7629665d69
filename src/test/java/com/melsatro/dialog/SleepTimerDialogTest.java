/*
 * Tests open the sleep timer dialog from the main screen's navigation drawer and drive its radio
 * presets, custom minutes field and buttons. They check the alarm set on AlarmManager through
 * Robolectric's shadow and the end time kept by Preferences. The first test also fires the alarm
 * and hands the resulting service start to the host's service, then expects playback to be
 * stopped. startMain builds a fresh MainActivity and alarm shadow before each test, and open and
 * every assertion depend on them.
 */
package com.melsatro.dialog;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.MusicTest;
import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.host.Host;
import com.melsatro.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SleepTimerDialogTest extends MusicTest {
    private MainActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void startMain() {
        activity = start(MainActivity.class, null);
        // peekNextScheduledAlarm on this shadow returns null when no alarm is set, and the cancel
        // and refused-input checks rely on that.
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** A preset sets the alarm and the stored end time; cancel clears both; the alarm firing stops playback. */
    @Test
    public void presetSetsCancelClearsAndAlarmStopsPlayback() {
        // Tapping a row of the main list and idling 300 ms gets a song playing, so the alarm later
        // has playback to stop.
        row((RecyclerView) activity.findViewById(R.id.recycleList), 1).performClick();
        idleFor(300);
        MaterialDialog dialog = open();
        dialog.findViewById(R.id.rd30).performClick();
        // The time is read just before the click, so the trigger time must lie between before plus
        // 30 minutes and that plus however long the click took.
        long before = System.currentTimeMillis();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertMinutesFrom(before, 30, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertMinutesFrom(before, 30, Preferences.getInstance().loadSleepTimer(activity));

        dialog = open();
        TextView cancel = dialog.getActionButton(DialogAction.NEGATIVE);
        // The cancel button shows the time left, so just after a 30 minute preset it reads 29
        // minutes and some seconds, hence "(29:".
        assertTrue(cancel.getText().toString().contains("(29:"));
        cancel.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, Preferences.getInstance().loadSleepTimer(activity));
        assertEquals(View.GONE, cancel.getVisibility());

        dialog.findViewById(R.id.rd10).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) ;
        // The loop above empties the started-service intents queued so far, so the one read after
        // the alarm fires is the one the alarm caused.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.idle();
        // Firing the alarm clears the stored end time, which reads back as 0.
        assertEquals(0, Preferences.getInstance().loadSleepTimer(activity));
        // Robolectric only records started services, so the test passes the recorded intent to the
        // host's service through onStartCommand itself.
        host.service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 1);
        Host.idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, MediaControllerCompat.getMediaController(activity).getPlaybackState().getState());
    }

    /** Rule: custom minutes must be 1 to 120: empty, 0 and 121 are refused with a message; 45 is accepted. */
    @Test
    public void customMinutesFrom1To120() {
        MaterialDialog dialog = open();
        dialog.findViewById(R.id.rdCustomize).performClick();
        EditText minutes = (EditText) dialog.findViewById(R.id.editText);
        // Each refused value must show the error toast, leave no alarm set and keep the dialog
        // open, so the user can correct the input.
        for (String refused : new String[]{"", "0", "121"}) {
            minutes.setText(refused);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals(activity.getString(R.string.dg_sleep_timer_error_message), ShadowToast.getTextOfLatestToast());
            assertNull(alarms.peekNextScheduledAlarm());
            assertTrue(dialog.isShowing());
        }
        minutes.setText("45");
        long before = System.currentTimeMillis();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertMinutesFrom(before, 45, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    private static void assertMinutesFrom(long before, int minutes, long time) {
        // delay is how far the time lies past before plus the minutes, where 30 minutes is
        // 1,800,000 ms. It must be at least 0 and no more than the time elapsed since before.
        long delay = time - before - minutes * 60 * 1000L;
        assertTrue(delay + " ms late", delay >= 0 && delay <= System.currentTimeMillis() - before);
    }

    /**
     * The dialog is opened through the drawer's menu item, and 250 ms of main looper time pass
     * before Robolectric's latest dialog is taken.
     */
    private MaterialDialog open() {
        ((NavigationView) activity.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_sleep_timer, 0);
        idleFor(250);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Host.idle runs on both sides of the looper advance, so work posted from either side during
     * the wait also runs.
     */
    private static void idleFor(long millis) {
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.idle();
    }
}
