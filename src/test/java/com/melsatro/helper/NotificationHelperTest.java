package com.melsatro.helper;

import android.app.Notification;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.melsatro.MusicTest;
import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.host.Host;
import com.melsatro.service.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationHelperTest extends MusicTest {

    /** Job 15: when the last activity stops while a song plays, the service goes foreground with the song's notification. */
    @Test
    public void backgroundPlaybackShowsNotification() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        row((RecyclerView) main.get().findViewById(R.id.recycleList), 1).performClick();
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.idle();
        ShadowService service = shadowOf(host.service);
        assertNull(service.getLastForegroundNotification());

        main.pause().stop();
        Notification notification = notification(host.service);
        assertEquals("Birch", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mira", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Pause", notification.actions[1].title.toString());

        main.start();
        Host.idle();
        assertTrue(service.isForegroundStopped());
    }

    /** The foreground notification, once the album art (Glide, on its own threads) has loaded. */
    private static Notification notification(MusicService service) throws InterruptedException {
        Notification notification = null;
        for (int i = 0; i < 250 && notification == null; i++) {
            Thread.sleep(20);
            Host.idle();
            notification = shadowOf(service).getLastForegroundNotification();
        }
        return notification;
    }
}
