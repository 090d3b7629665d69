/*
 * Robolectric test that plays a song from the main screen and stops the activity so MusicService
 * moves to the foreground. It then drives the service through its notification's buttons. press
 * sends an action's PendingIntent and hands the started intent to the shared host.service itself.
 * notification polls the shadow service until the posted notification matches what the caller
 * expects.
 */
package com.melsatro.helper;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;

import com.melsatro.MusicTest;
import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.host.Host;
import com.melsatro.preferences.Preferences;
import com.melsatro.service.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationHelperTest extends MusicTest {

    /** When the last activity stops while a song plays, the service goes foreground with the song's notification. */
    @Test
    public void backgroundPlaybackShowsNotification() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        row((RecyclerView) main.get().findViewById(R.id.recycleList), 1).performClick();
        Host.idle();
        // Advances the main looper clock 300 ms so that delayed messages queued when playback
        // starts run; Host.idle alone leaves them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.idle();
        ShadowService service = shadowOf(host.service);
        // While the activity is visible nothing is in the foreground; the stop below is what puts
        // the service there.
        assertNull(service.getLastForegroundNotification());

        main.pause().stop();
        Notification notification = notification(host.service, "Birch", "Pause");
        assertEquals("Birch", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mira", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // actions[1] is the play/pause button: pressing it below turns its label to Play and
        // stores STATE_PAUSED.
        assertEquals("Pause", notification.actions[1].title.toString());

        press(notification.actions[1]);
        notification = notification(host.service, "Birch", "Play");
        assertEquals("Play", notification.actions[1].title.toString());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, Preferences.getInstance().loadState(host.service));
        // actions[2] skips ahead, from Birch to Cedar, and the label stays Play because the
        // service was paused.
        press(notification.actions[2]);
        assertEquals("Cedar", notification(host.service, "Cedar", "Play").extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        main.start();
        Host.idle();
        // Starting the activity again takes the service out of the foreground.
        assertTrue(service.isForegroundStopped());
    }

    /** Sends the action's PendingIntent as the system does, and gives the service the intent it starts. */
    private void press(Notification.Action action) throws Exception {
        // The loop below drains intents recorded earlier, so the getNextStartedService after send
        // returns the one this press starts.
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ;
        action.actionIntent.send();
        Host.idle();
        // Robolectric records the started intent without delivering it, so it is passed to
        // onStartCommand by hand.
        host.service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The foreground notification, once the album art (Glide, on its own threads) has loaded and it shows the title and play/pause action. */
    private static Notification notification(MusicService service, String title, String playPause) throws InterruptedException {
        Notification notification = null;
        // Polls up to 250 times with 20 ms between tries, about 5 s. After that it returns
        // whatever was last posted, possibly null or stale, and the caller's checks fail on it.
        for (int i = 0; i < 250 && (notification == null || !title.equals(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
                || !playPause.equals(notification.actions[1].title.toString())); i++) {
            Thread.sleep(20);
            Host.idle();
            notification = shadowOf(service).getLastForegroundNotification();
        }
        return notification;
    }
}
