/*
 * Base activity that connects to MusicService through a MediaBrowserCompat while it is started.
 * Once connected, it installs a MediaControllerCompat and forwards playback state, metadata and
 * queue changes to empty hooks that subclasses override. The browser is built in onCreate,
 * connected in onStart and disconnected in onStop, so serviceConnected can run again after every
 * restart. A static counter shared by all subclasses tracks started activities. The
 * BROADCAST_FOREGROUND_BACKGROUND action is broadcast when that counter leaves or returns to zero.
 */
package com.melsatro.abstract_class;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.melsatro.service.MusicService;

import java.util.List;

import static com.melsatro.Constant.BROADCAST_FOREGROUND_BACKGROUND;
import static com.melsatro.Constant.FOREGROUND_BACKGROUND_RESULT_KEY;

public class BaseActivity extends AppCompatActivity {

    private String TAG = "BaseActivity";
    private MediaBrowserCompat mediaBrowserCompat;
    // Number of started activities; 0 means the app is in the background
    private static int sessionDepth = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last argument is the optional root hints bundle. connectionCallback is a field
        // initialised at construction, so it is already set when this runs.
        mediaBrowserCompat = new MediaBrowserCompat(
                this,
                new ComponentName(this, MusicService.class),
                connectionCallback,
                null
        );
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (mediaBrowserCompat != null) {
            mediaBrowserCompat.connect();
        }
        // When one screen opens another, the new one's onStart runs before the old one's onStop.
        // The count then goes 1, 2, 1, so no background broadcast is sent in between.
        sessionDepth++;
        if (sessionDepth == 1){
            Intent broadCastUpdateUI = new Intent(BROADCAST_FOREGROUND_BACKGROUND);
            broadCastUpdateUI.putExtra(FOREGROUND_BACKGROUND_RESULT_KEY, false);
            sendBroadcast(broadCastUpdateUI);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The callback is removed before disconnecting so a stopped activity gets no further
        // updates. The controller is fetched from the activity, where onConnected stored it.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(mediaControllerCompatCallback);
        }
        if (mediaBrowserCompat != null) {
            mediaBrowserCompat.disconnect();
        }
        // This guard keeps the count from going below zero if onStop runs without a matching
        // onStart.
        if (sessionDepth > 0) {
            sessionDepth--;
        }
        if (sessionDepth == 0){
            Intent broadCastUpdateUI = new Intent(BROADCAST_FOREGROUND_BACKGROUND);
            broadCastUpdateUI.putExtra(FOREGROUND_BACKGROUND_RESULT_KEY, true);
            sendBroadcast(broadCastUpdateUI);
        }
    }
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            Log.d(TAG, "MediaBrowserCompat connected");
            try {
                MediaControllerCompat controllerCompat = new MediaControllerCompat(BaseActivity.this, mediaBrowserCompat.getSessionToken());
                controllerCompat.registerCallback(mediaControllerCompatCallback);
                MediaControllerCompat.setMediaController(BaseActivity.this, controllerCompat);
                serviceConnected(controllerCompat);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "Error when onConnected in MediaBrowserCompat.ConnectionCallback call");
            }
        }
    };

    /**
     * Forwards each of the three change events to the matching protected hook below.
     */
    private MediaControllerCompat.Callback mediaControllerCompatCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            playbackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            metadataChanged(metadata);
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
            queueChanged(queue);
        }
    };

    /**
     * Called once per successful connection with the new controller. The base version does
     * nothing.
     */
    protected void serviceConnected(MediaControllerCompat controller) {

    }

    protected void playbackStateChanged(PlaybackStateCompat state) {

    }

    protected void metadataChanged(MediaMetadataCompat metadataCompat) {

    }

    protected void queueChanged(List<MediaSessionCompat.QueueItem> queueItems) {

    }
}
