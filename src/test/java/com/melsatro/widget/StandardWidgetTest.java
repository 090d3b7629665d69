/*
 * Robolectric test of the standard widget against the shared host.service. It creates a widget
 * through ShadowAppWidgetManager, has the service play Birch through a session command, and reads
 * the widget's inflated views for title, artist and play/pause icon. It then clicks the three
 * buttons and checks that each starts MusicService with its action. Only the play/pause intent is
 * delivered, so the icon flips back to pause.
 */
package com.melsatro.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatro.Constant;
import com.melsatro.MusicTest;
import com.melsatro.R;
import com.melsatro.helper.ListHelper;
import com.melsatro.host.Host;
import com.melsatro.preferences.Preferences;
import com.melsatro.service.MusicService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StandardWidgetTest extends MusicTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's widget manager; it inflates the views of widgets created in the test.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Set by the test to the created widget; text and playIcon read that widget's views.
     */
    private int id;

    /** The service's updates show the song and its play state; the buttons start MusicService with their actions. */
    @Test
    public void widgetFollowsServiceAndDrivesIt() throws Exception {
        id = widgets.createWidget(StandardWidget.class, R.layout.widget_standard);
        Preferences.getInstance().storeCurrentList(app, ListHelper.getInstance().getAllSongList(app));
        Bundle b = new Bundle();
        // Replace the queue with the stored list and play index 1, which is Birch.
        b.putBoolean("list_change_key", true);
        b.putInt("song_index_key", 1);
        MediaControllerCompat controller = new MediaControllerCompat(app, host.service.getSessionToken());
        controller.sendCommand("command_song_selected", b, null);
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Polls up to 250 times 20 ms, about 5 s, until the service's update reaches the widget.
        // If the update never arrives, the assert below reports it.
        for (int i = 0; i < 250 && !text(R.id.textTitle).equals("Birch"); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertEquals("Birch", text(R.id.textTitle));
        assertEquals("Mira", text(R.id.textArtist));
        // While playing, the button shows the pause icon; a pause through the session switches it
        // to the play icon.
        assertEquals(R.drawable.ic_pause_white, playIcon());
        controller.getTransportControls().pause();
        Host.idle();
        assertEquals(R.drawable.ic_play_white, playIcon());

        while (shadowOf(app).getNextStartedService() != null) ;
        // Earlier started services were drained by the loop above, so each click's intent is the
        // next one recorded.
        List<String> actions = new ArrayList<>();
        for (int button : new int[]{R.id.imgPrevious, R.id.imgNext, R.id.imgPlayPause}) {
            widgets.getViewFor(id).findViewById(button).performClick();
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(MusicService.class.getName(), intent.getComponent().getClassName());
            actions.add(intent.getAction());
            // Only the play/pause intent is handed to the service; previous and next are recorded
            // but leave playback as it is.
            if (button == R.id.imgPlayPause) host.service.onStartCommand(intent, 0, 1);
        }
        assertEquals(Arrays.asList(Constant.ACTION_PREVIOUS, Constant.ACTION_NEXT, Constant.ACTION_PLAY_PAUSE), actions);
        Host.idle();
        // Play/pause resumed the paused song, so the icon is back to pause.
        assertEquals(R.drawable.ic_pause_white, playIcon());
    }

    private String text(int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }

    private int playIcon() {
        View view = widgets.getViewFor(id).findViewById(R.id.imgPlayPause);
        // Robolectric records which resource a drawable was made from, so the icon is compared by
        // resource id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
