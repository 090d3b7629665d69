/*
 * Runs music playback as a media-browser service that owns one MediaPlayer and one
 * MediaSessionCompat, and keeps the play queue in the shared fields activeSongList,
 * activeSongIndex and activeSong. Session transport controls, custom client commands, action
 * intents from the notification and widget, headphone unplugging and audio-focus changes all end
 * in the same private methods. A track change goes through playNewSong, which resets the player
 * after a 300 ms delay and prepares it asynchronously; onPrepared then reattaches the audio
 * effects and starts or stays paused according to currentStateToUpdateInOnPrepared. Each state or
 * metadata change is pushed to the session, stored through Preferences and broadcast to
 * StandardWidget, and queue edits are stored through updateQueue so initList can rebuild the queue
 * when the service is created. The shuffle commands change the same queue fields from a worker
 * thread.
 */
package com.melsatro.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsatro.R;
import com.melsatro.activity.EqualizerActivity;
import com.melsatro.adapter.AlbumAdapter;
import com.melsatro.adapter.ArtistAdapter;
import com.melsatro.adapter.FolderAdapter;
import com.melsatro.adapter.GenresAdapter;
import com.melsatro.adapter.PlaylistAdapter;
import com.melsatro.helper.ListHelper;
import com.melsatro.helper.NotificationHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.EqualizerPreferences;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.StringUtils;
import com.melsatro.widget.StandardWidget;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.melsatro.Constant.NO_REPEAT;
import static com.melsatro.Constant.REPEAT_ALL_SONG;
import static com.melsatro.Constant.REPEAT_THIS_SONG;

/**
 * Implements the player listener interfaces itself so initMediaPlayer can register this one object
 * for prepared, completion, error and seek-complete events, and the focus listener so
 * requestAudioFocus and abandonAudioFocus are given the same object.
 */
public class MusicService extends MediaBrowserServiceCompat implements
        AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

    private MediaPlayer mediaPlayer;
    private MediaSessionCompat mediaSessionCompat;
    private MediaMetadataCompat.Builder metadataBuilder;
    private PlaybackStateCompat.Builder playbackStateBuilder;
    /**
     * The play queue; null until loaded from Preferences and possibly empty, so most methods call
     * isNoSongInList before indexing into it.
     */
    private ArrayList<Song> activeSongList;
    /**
     * The song currently loaded, kept equal to activeSongList.get(activeSongIndex) after most
     * edits; it becomes null when a delete or removal empties the queue.
     */
    private Song activeSong;
    /**
     * Position of activeSong in the queue. Several paths lower it by one, even to -1, just before
     * calling skipToNext, whose increment then lands on the intended song.
     */
    private int activeSongIndex;
    private String TAG = "MusicService";
    /**
     * Set by foregroundBackgroundReceiver and by the play/pause action intent, and passed to every
     * NotificationHelper call.
     */
    private boolean isAppInBackground = false;
    /**
     * Audio effects bound to the player's audio session id; initEqualizer creates them after each
     * preparation, and playNewSong and onDestroy release them.
     */
    private Equalizer mEqualizer;
    private BassBoost mBassBoost;
    private Virtualizer mVirtualizer;

    // Media session callback
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        // Handle play event, call when user play new song or reply current song
        @Override
        public void onPlay() {
            super.onPlay();
            // playSong only resumes the player that is already prepared; loading a different track
            // goes through playNewSong instead.
            playSong();
        }

        // Handle pause event, call when user pause song
        @Override
        public void onPause() {
            super.onPause();
            pauseSong();
        }

        // Call when user choose next song button
        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            // The repeat and deletion paths also arrive here, after lowering activeSongIndex so
            // that the increment inside skipToNextSong selects the wanted song.
            skipToNextSong();
        }

        // Call when user choose previous song button
        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            skipToPreviousSong();
        }

        // Call when user seek to some point in current song.
        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            seekTo(pos);
        }

        // Call when user stop song, close notification, swipe app from recent.
        @Override
        public void onStop() {
            super.onStop();
            stopSong();
        }

        // Call from clients
        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);

            // Commands are matched ignoring case; an unknown command matches no branch and is
            // ignored, and the ResultReceiver is never answered.
            if (command.equalsIgnoreCase("command_song_selected")) {
                // This will be executed when user choose on a song from clients (MainActivity, NowPlaying, AlbumAdapter, ...)
                songSelectedCommand(extras);
            } else if (command.equalsIgnoreCase("command_delete_song")) {
                // This will be executed when user delete a song from Detail activities or queue
                deleteSongCommand(extras);
            } else if (command.equalsIgnoreCase("command_delete_song_list")) {
                // This will be executed when user delete a song list from Detail activities or queue
                deleteSongListCommand(extras);
            } else if (command.equalsIgnoreCase("command_shuffle_on")) {
                // This will be executed when user turn on shuffle
                shuffleOnCommand();
            } else if (command.equalsIgnoreCase("command_shuffle_off")) {
                // This will be executed when user turn off shuffle
                shuffleOffCommand();
            } else if (command.equalsIgnoreCase("command_move_song")) {
                // This will be executed when user move (dragging) a song in queue
                moveSongCommand(extras);
            } else if (command.equalsIgnoreCase("command_add_to_queue")) {
                // This will be executed when user add a song to queue
                addToQueueCommand(extras);
            } else if (command.equalsIgnoreCase("command_play_next")) {
                // This will be executed when user add a song is next song in queue
                playNextCommand(extras);
            } else if (command.equalsIgnoreCase("command_add_list_to_queue")) {
                // This will be executed when user add a song list to queue
                addListToQueueCommand(extras);
            } else if (command.equalsIgnoreCase("command_add_list_to_play_next")) {
                // This will be executed when user add a song list to next song in queue
                addListToPlayNextCommand(extras);
            } else if (command.equalsIgnoreCase("command_remove_from_queue")) {
                // This will be executed when user remove a song from queue
                removeFromQueueCommand(extras);
            } else if (command.equalsIgnoreCase("command_start_equalizer")) {
                // This will be executed when user choose open equalizer view
                Intent intent = new Intent(MusicService.this, EqualizerActivity.class);
                // The player object is created once in initMediaPlayer and afterwards only reset,
                // so this id belongs to the same instance the service plays through.
                intent.putExtra("audio_session_id_key", mediaPlayer.getAudioSessionId());
                // NEW_TASK is required because startActivity is called from a Service context, not
                // from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };

    // This is the method of 'android.support.v4.media.MediaBrowserServiceCompat'.
    // It decides which clients may connect to this audio service.
    // Only this app's own package gets a root, every other client gets null.
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // TextUtils.equals tolerates null names; returning a null root refuses the connection.
        return TextUtils.equals(clientPackageName, getPackageName())
                ? new BrowserRoot(getString(R.string.app_name), null) : null;
    }

    // This is the method of 'android.support.v4.media.MediaBrowserServiceCompat'.
    // It used to send back a list of video/music items that in device to clients.
    // No items are offered for browsing, so the result is null.
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(null);
    }

    // This is a method from OS.
    // It will be called when the audio focus of this service changes.
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only the four cases below are handled; any other focus code just falls out of the switch
        // after logging.
        Log.d(TAG, "onAudioFocusChange call: " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lower the volume, keep playing
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Ducks to 30% on both channels; the AUDIOFOCUS_GAIN case puts the volume back
                    // to 1.0.
                    mediaPlayer.setVolume(0.3f, 0.3f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Pause music and resume it when focus comes back (when a phone call is being answered)
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Pausing through the transport controls runs pauseSong, which also publishes
                    // the state and the notification. The resume flag is set only when music was
                    // actually playing, so a song the user had paused is not restarted when focus
                    // returns.
                    mediaSessionCompat.getController().getTransportControls().pause();
                    shouldPlayAfterReceivedFocusAgain = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Pause music now and stop it after a delay
                Log.d(TAG, "AUDIOFOCUS_LOSS");
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaSessionCompat.getController().getTransportControls().pause();
                    // The stop runs 30 s later on mHandlerInAudioFocus; playSong, both skips and
                    // songSelectedCommand clear that handler, so playing again within the window
                    // cancels it. The resume flag is not set here, so a permanent loss never
                    // restarts playback by itself.
                    mHandlerInAudioFocus.postDelayed(new Runnable() {
                        public void run() {
                            mediaSessionCompat.getController().getTransportControls().stop();
                        }
                    }, 30000L);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Focus is back: restore the volume and resume if paused by a transient loss
                Log.d(TAG, "AUDIOFOCUS_GAIN");
                if (mediaPlayer != null) {
                    // The flag is cleared before play so a later gain does not resume twice; the
                    // volume is restored in every case, which undoes an earlier duck.
                    if (!mediaPlayer.isPlaying() && shouldPlayAfterReceivedFocusAgain) {
                        shouldPlayAfterReceivedFocusAgain = false;
                        mediaSessionCompat.getController().getTransportControls().play();
                    }
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
        }
    }

    // This is a method from OS.
    // It will be called when music play reach end.
    // Depending on the repeat mode: stop after the last song, go on to the next song, or replay the same song.
    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d(TAG, "onCompletion MediaPlayer call");
        // The repeat mode is read from Preferences at each completion, so a change made during a
        // song applies at its end.
        int repeat = Preferences.getInstance().loadRepeat(this);
        switch (repeat) {
            case NO_REPEAT:
                // Only the last song stops the queue: with 5 songs and index 4, the state becomes
                // STOPPED and the player stays at the end of the track; any lower index moves on.
                if (activeSongIndex == activeSongList.size() - 1) {
                    updateState(PlaybackStateCompat.STATE_STOPPED);
                    NotificationHelper.updateNotification(this, mediaSessionCompat, PlaybackStateCompat.STATE_STOPPED, isAppInBackground);
                    break;
                }
                // Marking PLAYING makes onPrepared start the next track, even if the last
                // published state was something else; skipToNext only reaches it through
                // playNewSong's asynchronous prepare.
                currentStateToUpdateInOnPrepared = PlaybackStateCompat.STATE_PLAYING;
                mediaSessionCompat.getController().getTransportControls().skipToNext();
                break;
            case REPEAT_ALL_SONG:
                // skipToNextSong wraps an index past the end back to 0, so the last song is
                // followed by the first.
                currentStateToUpdateInOnPrepared = PlaybackStateCompat.STATE_PLAYING;
                mediaSessionCompat.getController().getTransportControls().skipToNext();
                break;
            case REPEAT_THIS_SONG:
                // Step back so that skipping to next lands on the same song
                activeSongIndex--;
                currentStateToUpdateInOnPrepared = PlaybackStateCompat.STATE_PLAYING;
                mediaSessionCompat.getController().getTransportControls().skipToNext();
                break;
            default:
                break;
        }
    }

    // This is a method from OS.
    // The player is reset from its error state, and the error is reported and handled.
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e(TAG, "onError MediaPlayer call");
        // reset leaves the player idle, and the published ERROR state makes playSong show a toast
        // and seekTo do nothing until playNewSong prepares a track and onPrepared publishes a new
        // state. Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        mediaPlayer.reset();
        updateState(PlaybackStateCompat.STATE_ERROR);
        return true;
    }

    // This is a method from OS.
    // It will be called when the MediaPlayer is ready to play,
    // we will start music and change the state, update metadata in here.
    private int currentStateToUpdateInOnPrepared = PlaybackStateCompat.STATE_PAUSED;

    /**
     * updateState stores every state it publishes into currentStateToUpdateInOnPrepared, so a skip
     * made while paused loads the new track paused, while completion and song selection set
     * PLAYING on purpose; an earlier ERROR also ends in the paused branch.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        Log.d(TAG, "onPrepared MediaPlayer call");
        // Metadata is published first so controllers show the new song even when it is not
        // started; updateMetaData also stores activeSongIndex.
        updateMetaData();

        // add equalizer
        initEqualizer();

        if (currentStateToUpdateInOnPrepared == PlaybackStateCompat.STATE_PLAYING) {
            Log.d(TAG, "Start music after onPrepared call");
            player.start();
            updateState(PlaybackStateCompat.STATE_PLAYING);
            NotificationHelper.updateNotification(this, mediaSessionCompat, PlaybackStateCompat.STATE_PLAYING, isAppInBackground);
        } else {
            Log.d(TAG, "Music not start after onPrepared call");
            updateState(PlaybackStateCompat.STATE_PAUSED);
            NotificationHelper.updateNotification(this, mediaSessionCompat, PlaybackStateCompat.STATE_PAUSED, isAppInBackground);
        }
    }

    /**
     * Besides the player, the session has to exist before initList, because its failure branch
     * calls updateState and updateMetaData, which both publish to mediaSessionCompat.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate service");

        // We should init MediaPlayer first!
        initMediaPlayer();

        // Need init media session to get media button intent from other apps
        // when user press next/prev, pause,... from hardware button
        initMediaSession();

        // Need to init activeSongList from preference so we don't see the queue empty
        // even when we haven't played yet.
        initList();

        // We need to register receiver to receive change from AUDIO_BECOMING_NOISY like headphone disconnect, etc.
        registerNoisyReceiver();

        // We need to register receiver to know user turn app from foreground to background
        registerForegroundBackgroundReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand service");

        // This code is for handle external broadcast from hardware button
        MediaButtonReceiver.handleIntent(mediaSessionCompat, intent);

        // Action intents from the notification or widget carry an action string; a plain
        // startService intent, as sent by playSong and the skips, has none and passes through
        // untouched.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.pr.MobiiMusicPlayer.ACTION_PREVIOUS")) {
                mediaSessionCompat.getController().getTransportControls().skipToPrevious();
            } else if (action.equalsIgnoreCase("com.pr.MobiiMusicPlayer.ACTION_PLAY_PAUSE")) {
                // The current player state decides the direction of the toggle; the play branch
                // also marks the app as being in the background for the notification that follows.
                if (mediaPlayer.isPlaying()) {
                    mediaSessionCompat.getController().getTransportControls().pause();
                } else {
                    isAppInBackground = true;
                    mediaSessionCompat.getController().getTransportControls().play();
                }
            } else if (action.equalsIgnoreCase("com.pr.MobiiMusicPlayer.ACTION_NEXT")) {
                mediaSessionCompat.getController().getTransportControls().skipToNext();
            } else if (action.equalsIgnoreCase("com.pr.MobiiMusicPlayer.ACTION_STOP")) {
                mediaSessionCompat.getController().getTransportControls().stop();
            }
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it; when
        // started again, onCreate restores the queue and position from Preferences.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stopping through the session runs stopSong, which stores the position, gives up audio
        // focus and calls stopSelf.
        mediaSessionCompat.getController().getTransportControls().stop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy service");
        // Remove all the handle and all the callback message that haven't been execute
        handler.removeCallbacksAndMessages(null);

        if (mediaPlayer != null) {
            // Every resource is released and nulled; later guards such as stopSong's null checks
            // depend on these nulls.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaSessionCompat != null) {
            mediaSessionCompat.release();
            mediaSessionCompat = null;
        }

        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }

        if (mVirtualizer != null) {
            mVirtualizer.release();
            mVirtualizer = null;
        }

        if (mBassBoost != null) {
            mBassBoost.release();
            mBassBoost = null;
        }

        // Both receivers were registered in onCreate, so they are unregistered once each here.
        unregisterReceiver(headPhoneReceiver);
        unregisterReceiver(foregroundBackgroundReceiver);
        // Leaves the foreground state and removes its notification.
        stopForeground(true);
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running while the player plays with the screen off; it
        // needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // All four listeners are this service, so player events land in onPrepared, onCompletion,
        // onError and onSeekComplete.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    private void initMediaSession() {
        mediaSessionCompat = new MediaSessionCompat(this, "Create MediaSessionCompat");
        // Without these flags the session would receive neither hardware media buttons nor
        // transport controls.
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSessionCompat.setCallback(mediaSessionCallback);

        // This code below using for handle external broadcast from hardware button
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MusicService.class);
        // The pending intent targets this service, so media-button presses arrive in
        // onStartCommand, where MediaButtonReceiver.handleIntent turns them into session
        // callbacks.
        PendingIntent mbrIntent = PendingIntent.getService(this, 0, mediaButtonIntent, 0);
        mediaSessionCompat.setMediaButtonReceiver(mbrIntent);

        // Publishing the token lets MediaBrowserCompat clients that pass onGetRoot build a
        // controller for this session.
        this.setSessionToken(mediaSessionCompat.getSessionToken());
    }

    private void initList() {
        // The queue saved by updateQueue is read back here, so the queue shows songs before
        // anything has been played.
        activeSongList = Preferences.getInstance().loadCurrentSongList(this);

        if (isNoSongInList()) {
            Log.d(TAG, "No song found in list");
        } else {
            activeSongIndex = Preferences.getInstance().loadSongIndex(this);
            // A stored index outside the list leaves activeSong null and the player without a data
            // source, while activeSongIndex keeps that stored value.
            if (activeSongIndex >= 0 && activeSongIndex <= (activeSongList.size() - 1)) {
                activeSong = activeSongList.get(activeSongIndex);
                long currSong = activeSong.getSongId();
                Uri trackUri = ContentUris.withAppendedId(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        currSong);
                try {
                    mediaPlayer.setDataSource(getApplicationContext(), trackUri);
                    // Synchronous prepare lets the saved position be applied right away, so a
                    // later play resumes where stopSong left off without going through
                    // playNewSong.
                    mediaPlayer.prepare();
                    // The position is the millisecond value stored by stopSong from
                    // getCurrentPosition.
                    mediaPlayer.seekTo(Preferences.getInstance().loadSongPosition(this));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Publishing ERROR makes playSong show the error toast instead of starting an
                    // unprepared player.
                    updateState(PlaybackStateCompat.STATE_ERROR);
                    updateMetaData();
                }
            }
        }
    }

    private void registerNoisyReceiver() {
        //Handle headphones coming unplugged
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // A dynamically registered receiver lives only as long as this service; onDestroy
        // unregisters it.
        registerReceiver(headPhoneReceiver, filter);
    }

    private void registerForegroundBackgroundReceiver() {
        // Other parts of the app send this action with a boolean extra telling whether the app
        // went to the background.
        IntentFilter filter = new IntentFilter("com.pr.MobiiMusicPlayer.broadcast_foreground_background");
        registerReceiver(foregroundBackgroundReceiver, filter);
    }

    private void playSong() {
        // The focus request runs first, even when the queue is empty; a denied request or an empty
        // queue ends the call without any change.
        if (!successfullyRetrievedAudioFocus() || isNoSongInList()) return;
        // isStateError is also true when no playback state has been published yet, which shows the
        // toast too.
        if (isStateError()) {
            Toast.makeText(this, getString(R.string.play_song_error_message), Toast.LENGTH_SHORT).show();
        } else {
            // Cancels a delayed stop left by AUDIOFOCUS_LOSS so it cannot end playback that just
            // resumed.
            mHandlerInAudioFocus.removeCallbacksAndMessages(null);

            // Service is active
            Intent intent = new Intent(MusicService.this, MusicService.class);
            // Starting itself keeps the service alive when bound clients disconnect; stopSong ends
            // this with stopSelf.
            startService(intent);
            mediaSessionCompat.setActive(true);

            // Assumes the player is already prepared, either by initList, an add command on an
            // empty queue, or an earlier onPrepared.
            mediaPlayer.start();
            updateState(PlaybackStateCompat.STATE_PLAYING);
            NotificationHelper.updateNotification(this, mediaSessionCompat, PlaybackStateCompat.STATE_PLAYING, isAppInBackground);
        }
    }

    private void pauseSong() {
        // No guard here; the paused state is published and stored before the notification changes.
        mediaPlayer.pause();
        updateState(PlaybackStateCompat.STATE_PAUSED);
        NotificationHelper.updateNotification(this, mediaSessionCompat, PlaybackStateCompat.STATE_PAUSED, isAppInBackground);
    }

    private void skipToPreviousSong() {
        if (isNoSongInList()) return;

        mHandlerInAudioFocus.removeCallbacksAndMessages(null);

        // Service is active
        Intent intent = new Intent(MusicService.this, MusicService.class);
        startService(intent);

        --activeSongIndex;
        if (activeSongIndex < 0) {
            // Wraps backwards: with 5 songs, index 0 becomes 4.
            activeSongIndex = activeSongList.size() - 1;
        }
        activeSong = activeSongList.get(activeSongIndex);

        // The track loads in the last published state, so skipping back while paused leaves the
        // new song paused.
        playNewSong();
    }

    private void skipToNextSong() {
        if (isNoSongInList()) return;

        mHandlerInAudioFocus.removeCallbacksAndMessages(null);

        // Service is active
        Intent intent = new Intent(MusicService.this, MusicService.class);
        startService(intent);

        ++activeSongIndex;
        if (activeSongIndex > (activeSongList.size() - 1)) {
            // Wraps forwards: with 5 songs, index 4 becomes 0, and the -1 left by the deletion and
            // repeat paths becomes 0 as well.
            activeSongIndex = 0;
        }
        activeSong = activeSongList.get(activeSongIndex);

        playNewSong();
    }

    private void stopSong() {
        if (mediaPlayer == null || mediaSessionCompat == null) return;
        // The position is stored before anything else so initList can seek to it when the service
        // is created again.
        Preferences.getInstance().storeSongPosition(this, mediaPlayer.getCurrentPosition());
        mHandlerInAudioFocus.removeCallbacksAndMessages(null);

        // Service is not active
        updateState(PlaybackStateCompat.STATE_STOPPED);
        // Pausing instead of stopping leaves the player prepared, so if bound clients keep the
        // service alive, playSong can start it again without reloading.
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        mediaSessionCompat.setActive(false);
        // Focus is asked for again when playback starts.
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        // stopSelf ends the started state; the service is destroyed only once no clients remain
        // bound.
        stopSelf();
    }

    private void seekTo(long pos) {
        if (isNoSongInList() || isStateError()) return;

        // The new position reaches controllers only when onSeekComplete publishes a state.
        mediaPlayer.seekTo((int) pos);
    }

    // This is a method from OS.
    // It will be called when a seek is done, so the state carries the new position.
    @Override
    public void onSeekComplete(MediaPlayer player) {
        // Publishing again makes updateState read getCurrentPosition, so the session carries the
        // position after the seek while keeping the playing or paused state.
        if (mediaPlayer.isPlaying()) {
            updateState(PlaybackStateCompat.STATE_PLAYING);
        } else {
            updateState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    private void songSelectedCommand(Bundle extras) {
        // Focus is requested before the session check; without focus the selection is dropped and
        // nothing changes.
        if (!successfullyRetrievedAudioFocus() || mediaSessionCompat == null) return;

        // Remember to cancel all the delay action that have not been completed yet before do anything
        mHandlerInAudioFocus.removeCallbacksAndMessages(null);

        // Service is active
        Intent intent = new Intent(MusicService.this, MusicService.class);
        startService(intent);
        mediaSessionCompat.setActive(true);

        // Missing flags default to false; a missing index reads as 0.
        boolean isListChange = extras.getBoolean("list_change_key", false);
        boolean isShuffle = extras.getBoolean("shuffle_key", false);
        int position = extras.getInt("song_index_key");

        // With a changed list the new queue is read from Preferences rather than from the extras,
        // and the shuffle setting is stored with it.
        if (isListChange) {
            // if list change then get queue list from preference
            activeSongList = Preferences.getInstance().loadCurrentSongList(getApplicationContext());
            Preferences.getInstance().storeShuffle(getApplicationContext(), isShuffle);
            // false because the list was just read from Preferences; the index stored here is
            // still the previous one, and updateMetaData stores the new one after preparation.
            updateQueue(false);
        }

        currentStateToUpdateInOnPrepared = PlaybackStateCompat.STATE_PLAYING;
        activeSongIndex = position;
        // The position is used as given, without a range check against the queue.
        activeSong = activeSongList.get(activeSongIndex);

        playNewSong();
    }

    private void deleteSongCommand(Bundle extras) {
        if (isNoSongInList()) return;

        long songId = extras.getLong("song_id_key");
        // The loop breaks after the first match, so only the first queue entry with that song id
        // is removed.
        for (int i = 0; i < activeSongList.size(); i++) {
            Song song = activeSongList.get(i);
            if (songId == song.getSongId()) {
                Log.d(TAG, "remove song from list: " + song.getTitle());
                activeSongList.remove(i);
                // Example: 5 songs, active index 2 deleted; the next song moves into slot 2, the
                // index drops to 1 and skipToNext raises it back to 2 to load that song. If the
                // last song (index 4) was active, 3 becomes 4, which exceeds the new last index 3
                // and wraps to 0.
                if (activeSongIndex == i) {
                    Log.d(TAG, "User delete active song");
                    if (activeSongList.size() != 0) {
                        Log.d(TAG, "have song in list");
                        --activeSongIndex;
                        mediaSessionCompat.getController().getTransportControls().skipToNext();
                    } else {
                        Log.d(TAG, "No song in list maybe user delete all song");
                        activeSong = null;
                        updateMetaData();
                        // Stopping through the session runs stopSong, which stores the position,
                        // gives up focus and calls stopSelf.
                        mediaSessionCompat.getController().getTransportControls().stop();
                    }
                } else if (i < activeSongIndex) {
                    Log.d(TAG, "User delete song that have position lower than current song");
                    --activeSongIndex;
                    activeSong = activeSongList.get(activeSongIndex);
                }
                updateQueue(true);
                break;
            }
        }
    }

    private void shuffleOnCommand() {
        if (isNoSongInList()) return;

        // A bounded queue of 80 slots for a pool of 60 to 80 threads; only one task is ever
        // submitted to it.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(
                60,
                80,
                10L, TimeUnit.SECONDS,
                workQueue);
        // The shuffle runs off the main thread, on a new executor created for each call and shut
        // down once the task is handed to it.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // set stable id for the very first time when reset by shuffle
                for (int i = 0; i < activeSongList.size(); i++) {
                    // Stable ids record the order at the moment shuffle is turned on, which
                    // shuffleOffCommand sorts back to; each shuffle-on overwrites them.
                    activeSongList.get(i).setStableId(i);
                }

                // The active song is taken out, the rest are shuffled and it is put back at the
                // front: [A,B,C,D] with C active at index 2 becomes [C, then A, B and D in random
                // order] with index 0.
                activeSongList.remove(activeSongIndex);
                Collections.shuffle(activeSongList);
                activeSongList.add(0, activeSong);
                activeSongIndex = 0;
                activeSong = activeSongList.get(activeSongIndex);

                // This runs on the worker thread, so the stored index and list and the session's
                // queue are updated from there.
                updateQueue(true);
                return null;
            }

        };
        task.executeOnExecutor(mCustomThreadPoolExecutor);
        // shutdown lets the submitted task finish and stops the pool from accepting more; its
        // threads end once idle.
        mCustomThreadPoolExecutor.shutdown();
    }

    private void shuffleOffCommand() {
        if (isNoSongInList()) return;

        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(
                60,
                80,
                10L, TimeUnit.SECONDS,
                workQueue);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Ascending stable id restores the order recorded when shuffle was turned on;
                // Collections.sort is stable, so songs with equal ids keep their current relative
                // order.
                Collections.sort(activeSongList, new Comparator<Song>() {

                    @Override
                    public int compare(Song first, Song second) {
                        return (int) (first.getStableId() - second.getStableId());
                    }
                });

                // The active song is found again by song id; with duplicate ids the first match
                // wins, and if none matches the index falls back to 0.
                int indexAfterChange = 0;
                for (int i = 0; i < activeSongList.size(); i++) {
                    Song songTemp = activeSongList.get(i);
                    if (songTemp.getSongId() == activeSong.getSongId()) {
                        indexAfterChange = i;
                        break;
                    }
                }
                activeSongIndex = indexAfterChange;
                activeSong = activeSongList.get(activeSongIndex);

                updateQueue(true);
                return null;
            }

        };
        task.executeOnExecutor(mCustomThreadPoolExecutor);
        mCustomThreadPoolExecutor.shutdown();
    }

    private void moveSongCommand(Bundle extras) {
        int fromPosition = extras.getInt("move_from_position_key");
        int toPosition = extras.getInt("move_to_position_key");

        // Removing and then inserting moves one entry: moving 1 to 3 turns [A,B,C,D,E] into
        // [A,C,D,B,E].
        Song movedItem = activeSongList.remove(fromPosition);
        activeSongList.add(toPosition, movedItem);
        // The active index is taken from Preferences rather than worked out from the move
        // positions.
        activeSongIndex = Preferences.getInstance().loadSongIndex(this);
        activeSong = activeSongList.get(activeSongIndex);

        updateQueue(true);
    }

    private void removeFromQueueCommand(Bundle extras) {
        int removePosition = extras.getInt("song_index_key");
        // Removal is by position, not by song id, unlike deleteSongCommand.
        activeSongList.remove(removePosition);
        // Emptying the queue stops the player directly instead of through the session, so
        // stopSong's position saving, focus release and stopSelf do not run on this path.
        if (removePosition == activeSongIndex) {
            if (activeSongList.size() == 0) {
                activeSong = null;
                updateState(PlaybackStateCompat.STATE_STOPPED);
                updateMetaData();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaSessionCompat.setActive(false);
            } else {
                // The index read from Preferences is raised by one inside skipToNextSong to choose
                // the song that is loaded.
                activeSongIndex = Preferences.getInstance().loadSongIndex(this);
                mediaSessionCompat.getController().getTransportControls().skipToNext();
            }
        } else if (removePosition < activeSongIndex) {
            Log.d(TAG, "User remove song that have position lower than current song");
            // The active song is taken again at the index read from Preferences after the removal.
            activeSongIndex = Preferences.getInstance().loadSongIndex(this);
            activeSong = activeSongList.get(activeSongIndex);
        }

        updateQueue(true);
    }

    private void addToQueueCommand(Bundle extras) {
        String json = extras.getString("song_object_key", null);
        Gson gson = new Gson();
        Type type = new TypeToken<Song>() {
        }.getType();
        // The song arrives as JSON and Gson rebuilds a Song from it through the TypeToken.
        Song song = gson.fromJson(json, type);

        // On an empty queue the added song becomes active at index 0 and is prepared synchronously
        // but not started; a successful prepare publishes no state here.
        if (isNoSongInList()) {
            if (activeSongList == null) {
                activeSongList = new ArrayList<>();
            }
            activeSongList.add(song);

            activeSongIndex = 0;
            activeSong = activeSongList.get(activeSongIndex);
            long currSong = activeSong.getSongId();
            Uri trackUri = ContentUris.withAppendedId(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    currSong);
            try {
                // reset returns the player to the idle state that setDataSource requires, whatever
                // state it was in before.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(getApplicationContext(), trackUri);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                updateState(PlaybackStateCompat.STATE_ERROR);
                updateMetaData();
            }
        } else {
            // A non-empty queue just gets the song appended; the active index stays as it was.
            activeSongList.add(song);
        }

        updateQueue(true);
    }

    private void addListToQueueCommand(Bundle extras) {
        ArrayList<Song> songArrayList = new ArrayList<>();
        // The list type is compared with the simple class names of the adapters, and each branch
        // reads its own id extra before asking ListHelper for the songs.
        String listType = extras.getString("list_type_key");
        if (listType != null && !listType.equalsIgnoreCase("")) {
            if (listType.equalsIgnoreCase(AlbumAdapter.class.getSimpleName())) {
                long id = extras.getLong("album_id_key");
                songArrayList = ListHelper.getInstance().getSongInAlbum(this, id);
            } else if (listType.equalsIgnoreCase(ArtistAdapter.class.getSimpleName())) {
                long id = extras.getLong("artist_id_key");
                songArrayList = ListHelper.getInstance().getSongInArtist(this, id);
            } else if (listType.equalsIgnoreCase(GenresAdapter.class.getSimpleName())) {
                long id = extras.getLong("genres_id_key");
                songArrayList = ListHelper.getInstance().getSongInGenres(this, id);
            } else if (listType.equalsIgnoreCase(PlaylistAdapter.class.getSimpleName())) {
                long id = extras.getLong("playlist_id_key");
                songArrayList = ListHelper.getInstance().getSongInPlaylist(this, id);
            } else if (listType.equalsIgnoreCase(FolderAdapter.class.getSimpleName())) {
                String fullPath = extras.getString("full_folder_path_key");
                songArrayList = ListHelper.getInstance().getSongFromFolder(this, fullPath);
            }

            // An unknown list type leaves the empty list from above, so it also returns here
            // without touching the queue.
            if (songArrayList == null || songArrayList.size() == 0) return;

            // Same empty-queue handling as addToQueueCommand, with the first song of the added
            // list becoming active.
            if (isNoSongInList()) {
                if (activeSongList == null) {
                    activeSongList = new ArrayList<>();
                }
                activeSongList.addAll(songArrayList);

                activeSongIndex = 0;
                activeSong = activeSongList.get(activeSongIndex);
                long currSong = activeSong.getSongId();
                Uri trackUri = ContentUris.withAppendedId(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        currSong);
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(getApplicationContext(), trackUri);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    updateState(PlaybackStateCompat.STATE_ERROR);
                    updateMetaData();
                }
            } else {
                // The whole list goes at the end of the queue in the order ListHelper returned it.
                activeSongList.addAll(songArrayList);
            }
            updateQueue(true);
        }
    }

    private void playNextCommand(Bundle extras) {
        String json = extras.getString("song_object_key", null);
        Gson gson = new Gson();
        Type type = new TypeToken<Song>() {
        }.getType();
        // Rebuilt from JSON the same way as in addToQueueCommand.
        Song song = gson.fromJson(json, type);

        if (isNoSongInList()) {
            if (activeSongList == null) {
                activeSongList = new ArrayList<>();
            }
            activeSongList.add(song);

            activeSongIndex = 0;
            activeSong = activeSongList.get(activeSongIndex);
            long currSong = activeSong.getSongId();
            Uri trackUri = ContentUris.withAppendedId(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    currSong);
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(getApplicationContext(), trackUri);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                updateState(PlaybackStateCompat.STATE_ERROR);
                updateMetaData();
            }
        } else {
            // Inserting right after the active song makes it the next one: with index 2 active it
            // goes to index 3, and the active index itself does not change.
            activeSongList.add(activeSongIndex + 1, song);
        }

        updateQueue(true);
    }

    private void addListToPlayNextCommand(Bundle extras) {
        ArrayList<Song> songArrayList = new ArrayList<>();
        String listType = extras.getString("list_type_key");
        if (listType != null && !listType.equalsIgnoreCase("")) {
            if (listType.equalsIgnoreCase(AlbumAdapter.class.getSimpleName())) {
                long id = extras.getLong("album_id_key");
                songArrayList = ListHelper.getInstance().getSongInAlbum(this, id);
            } else if (listType.equalsIgnoreCase(ArtistAdapter.class.getSimpleName())) {
                long id = extras.getLong("artist_id_key");
                songArrayList = ListHelper.getInstance().getSongInArtist(this, id);
            } else if (listType.equalsIgnoreCase(GenresAdapter.class.getSimpleName())) {
                long id = extras.getLong("genres_id_key");
                songArrayList = ListHelper.getInstance().getSongInGenres(this, id);
            } else if (listType.equalsIgnoreCase(PlaylistAdapter.class.getSimpleName())) {
                long id = extras.getLong("playlist_id_key");
                songArrayList = ListHelper.getInstance().getSongInPlaylist(this, id);
            } else if (listType.equalsIgnoreCase(FolderAdapter.class.getSimpleName())) {
                String fullPath = extras.getString("full_folder_path_key");
                songArrayList = ListHelper.getInstance().getSongFromFolder(this, fullPath);
            }

            // An empty or missing result, including an unknown list type, returns before the queue
            // is touched.
            if (songArrayList == null || songArrayList.size() == 0) return;

            if (isNoSongInList()) {
                if (activeSongList == null) {
                    activeSongList = new ArrayList<>();
                }
                activeSongList.addAll(songArrayList);

                activeSongIndex = 0;
                activeSong = activeSongList.get(activeSongIndex);
                long currSong = activeSong.getSongId();
                Uri trackUri = ContentUris.withAppendedId(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        currSong);
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(getApplicationContext(), trackUri);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    updateState(PlaybackStateCompat.STATE_ERROR);
                    updateMetaData();
                }
            } else {
                // addAll at one past the active index keeps the list's own order: with index 0
                // active, songs X and Y land at 1 and 2.
                activeSongList.addAll(activeSongIndex + 1, songArrayList);
            }
            updateQueue(true);
        }
    }

    private void deleteSongListCommand(Bundle extras) {
        if (isNoSongInList()) return;

        String json = extras.getString("song_list_key", null);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Song>>() {
        }.getType();
        // The songs to delete arrive as a JSON array that Gson turns into an ArrayList of Song.
        ArrayList<Song> songArrayList = gson.fromJson(json, type);

        if (songArrayList == null || songArrayList.size() == 0) return;

        boolean isDeleteActiveSong = false;
        boolean isDeleteSongInList = false;
        // After a removal, i-- makes the outer loop check the element that moved into slot i, and
        // break leaves the inner loop. Trace: [A,B,C,D] with C active at 2, deleting {A,C}: A goes
        // and the index drops to 1, giving [B,C,D]; C matches and is flagged as active, giving
        // [B,D]; D does not match.
        for (int i = 0; i < activeSongList.size(); i++) {
            for (int j = 0; j < songArrayList.size(); j++) {
                if (activeSongList.get(i).getSongId() == songArrayList.get(j).getSongId()) {
                    Log.d(TAG, "remove song from list: " + activeSongList.get(i).getTitle());
                    // The active song is recognised by song id, so every removed entry sharing its
                    // id sets the flag.
                    if (activeSong.getSongId() == activeSongList.get(i).getSongId()) {
                        isDeleteActiveSong = true;
                    }
                    // A song removed before the active one moves the active song down by one.
                    if (i < activeSongIndex) --activeSongIndex;
                    activeSongList.remove(i);
                    isDeleteSongInList = true;
                    i--;
                    break;
                }
            }
        }

        // With no match nothing is stored, published or skipped.
        if (!isDeleteSongInList) return;

        // ONLY UPDATE WHEN THERE ARE SONG DELETE COMPLETE
        // NOT UPDATE WHEN THERE IS NO MATCHED
        if (isNoSongInList()) {
            Log.d(TAG, "No song in list maybe user delete all song");
            activeSong = null;
            updateMetaData();
            // The session stop runs stopSong, which also calls stopSelf.
            mediaSessionCompat.getController().getTransportControls().stop();

            updateQueue(true);
        } else {
            // Update new active song index AFTER CHANGE LIST
            if (!isDeleteActiveSong) {
                // When the active song stays, its index is found again by song id, which replaces
                // the running count kept in the loop.
                int indexAfterChange = 0;
                for (int i = 0; i < activeSongList.size(); i++) {
                    Song songTemp = activeSongList.get(i);
                    if (songTemp.getSongId() == activeSong.getSongId()) {
                        indexAfterChange = i;
                        break;
                    }
                }
                activeSongIndex = indexAfterChange;
                activeSong = activeSongList.get(activeSongIndex);
                Log.d(TAG, "Index after change: " + activeSongIndex);
            } else {
                // The index now holds the song that followed the active one; less one, skipToNext
                // lands on it.
                --activeSongIndex;
                // Continuing the trace above: the index 1 becomes 0, and skipToNext raises it to
                // 1, which is D, the song that followed C.
                mediaSessionCompat.getController().getTransportControls().skipToNext();
                Log.d(TAG, "User delete active song => index after minus: " + activeSongIndex);
            }

            updateQueue(true);
        }
    }

    private BroadcastReceiver headPhoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive in headPhoneReceiver called");

            // Pausing through the session keeps state and notification in step; the resume flag is
            // not set, so the music does not restart by itself afterwards.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Log.d(TAG, "Pause music");
                mediaSessionCompat.getController().getTransportControls().pause();
            }
        }
    };

    private BroadcastReceiver foregroundBackgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive in foregroundBackgroundReceiver called");

            // A missing extra reads as false and is treated as the app being in the foreground.
            isAppInBackground = intent.getBooleanExtra("foreground_background_result_key", false);
            if (isAppInBackground) {
                // In the background a playing song gets the notification, while a paused or
                // stopped one stops the session, which ends in stopSelf.
                if (mediaPlayer.isPlaying()) {
                    Log.d(TAG, "App is in background and music is playing. Show notification...");
                    NotificationHelper.updateNotification(MusicService.this, mediaSessionCompat, PlaybackStateCompat.STATE_PLAYING, isAppInBackground);
                } else {
                    Log.d(TAG, "App is in background but music in not playing. Stop media session...");
                    mediaSessionCompat.getController().getTransportControls().stop();
                }
            } else {
                Log.d(TAG, "App is in foreground. Stop notification.....");
                // In the foreground only the notification and the foreground state go away;
                // playback goes on.
                stopForeground(true);
            }
        }
    };

    private void updateState(int state) {
        if (playbackStateBuilder == null) {
            playbackStateBuilder = new PlaybackStateCompat.Builder();
        }

        // The offered actions differ only in PAUSE while playing versus PLAY otherwise; stop,
        // toggle, both skips and seek are always offered.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SEEK_TO);
        } else {
            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SEEK_TO);
        }
        // The position comes from the player at the moment of the call, at normal speed 1, so
        // mediaPlayer must not be null here.
        playbackStateBuilder.setState(state, mediaPlayer.getCurrentPosition(), 1);
        mediaSessionCompat.setPlaybackState(playbackStateBuilder.build());

        // Every published state, including PAUSED and ERROR, becomes the target state for the next
        // onPrepared.
        currentStateToUpdateInOnPrepared = state;

        Preferences.getInstance().storeState(this, state);

        Intent widgetIntent = new Intent(this, StandardWidget.class);
        widgetIntent.setAction("com.pr.MobiiMusicPlayer.update.state");
        // The widget learns of the change only through this broadcast to StandardWidget.
        sendBroadcast(widgetIntent);
    }

    private void updateMetaData() {
        if (metadataBuilder == null) {
            metadataBuilder = new MediaMetadataCompat.Builder();
        }

        // The builder is reused between calls, but all four fields are written again each time a
        // song is present.
        if (activeSong != null) {
            // The key string is the album-art URI key of MediaMetadataCompat written out
            // literally.
            metadataBuilder.putString("android.media.metadata.ALBUM_ART_URI", MusicPlayerUtils.getAlbumArtUriFromAlbumId(activeSong.getAlbumId()).toString());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, activeSong.getTitle());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, activeSong.getArtistName());
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, activeSong.getDuration());

            // The index is stored only when a song exists; with no song the session metadata is
            // cleared instead.
            Preferences.getInstance().storeSongIndex(getApplicationContext(), activeSongIndex);
            mediaSessionCompat.setMetadata(metadataBuilder.build());
        } else {
            mediaSessionCompat.setMetadata(null);
        }

        // The song is stored even when null, so the stored song matches what the session shows.
        Preferences.getInstance().storeSongObject(this, activeSong);

        Intent widgetIntent = new Intent(this, StandardWidget.class);
        widgetIntent.setAction("com.pr.MobiiMusicPlayer.update.metadata");
        sendBroadcast(widgetIntent);
    }

    private void updateQueue(boolean needToStoreCurrentSongList) {
        Preferences.getInstance().storeSongIndex(getApplicationContext(), activeSongIndex);
        if (needToStoreCurrentSongList) {
            Preferences.getInstance().storeCurrentList(this, activeSongList);
        }
        // The session never publishes queue items; the queue persists only through the Preferences
        // calls above.
        mediaSessionCompat.setQueue(null);
    }

    private boolean shouldPlayAfterReceivedFocusAgain = false; // resume playback when focus returns after AUDIOFOCUS_LOSS_TRANSIENT
    /**
     * Created when the service object is constructed, so its posts run on the main thread; it only
     * carries the delayed stop from AUDIOFOCUS_LOSS.
     */
    private Handler mHandlerInAudioFocus = new Handler();

    private boolean successfullyRetrievedAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Asks for long-term focus on the music stream each time; only AUDIOFOCUS_REQUEST_GRANTED
        // counts as success, any other result returns false.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNoSongInList() {
        return activeSongList == null || activeSongList.size() == 0;
    }

    private boolean isStateError() {
        // Besides a published ERROR, a missing session, controller or playback state also counts
        // as an error.
        return (mediaSessionCompat == null
                || mediaSessionCompat.getController() == null
                || mediaSessionCompat.getController().getPlaybackState() == null
                || mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_ERROR);
    }

    /**
     * Carries the delayed track load posted by playNewSong; onDestroy clears it.
     */
    private Handler handler = new Handler();

    private void playNewSong() {
        // Remove all the callback message that haven't been execute and call the new one
        handler.removeCallbacksAndMessages(null);
        // The 300 ms delay collapses rapid skips: each call drops the pending load, so three skips
        // within 300 ms prepare only the third song, while activeSongIndex changes at once on
        // every skip. activeSong is read when the runnable runs, not when it is posted.
        handler.postDelayed(new Runnable() {
                                public void run() {
                                    // reset comes first because setDataSource needs the idle
                                    // state; the effects are released here because initEqualizer
                                    // creates new ones in onPrepared.
                                    mediaPlayer.reset();

                                    if (mEqualizer != null) {
                                        mEqualizer.release();
                                        mEqualizer = null;
                                    }

                                    if (mVirtualizer != null) {
                                        mVirtualizer.release();
                                        mVirtualizer = null;
                                    }

                                    if (mBassBoost != null) {
                                        mBassBoost.release();
                                        mBassBoost = null;
                                    }

                                    long currSong = activeSong.getSongId();
                                    Uri trackUri = ContentUris.withAppendedId(
                                            android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                            currSong);

                                    try {
                                        mediaPlayer.setDataSource(getApplicationContext(), trackUri);
                                        // prepareAsync returns at once; onPrepared continues the
                                        // work, and failures during preparation arrive through
                                        // onError instead of this catch block.
                                        mediaPlayer.prepareAsync();
                                    } catch (IOException e) {
                                        Log.e(TAG, "Error catch on playNewSong(): " + e.toString());
                                        updateState(PlaybackStateCompat.STATE_ERROR);
                                        updateMetaData();
                                        // The ERROR notification pairs with the published state,
                                        // since onPrepared will not run for this track.
                                        NotificationHelper.updateNotification(MusicService.this, mediaSessionCompat, PlaybackStateCompat.STATE_ERROR, isAppInBackground);
                                    }
                                }
                            }
                , 300);
    }

    private void initEqualizer() {
        // Each effect is created only when its preference flag is on, at priority 0 on the
        // player's session, so its setEnabled call always receives true.
        if (EqualizerPreferences.getInstance().getEqualizer(this)) {
            try {
                mEqualizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
                mEqualizer.setEnabled(EqualizerPreferences.getInstance().getEqualizer(this));
                setUpPreset();
            } catch (RuntimeException ex) {
                // A RuntimeException, for example from an effect the device lacks, is only logged;
                // the field then keeps its earlier value, which is null after playNewSong.
                Log.d(TAG, ex.toString());
            }
        }

        if (EqualizerPreferences.getInstance().getVirtualizer(this)) {
            try {
                mVirtualizer = new Virtualizer(0, mediaPlayer.getAudioSessionId());
                mVirtualizer.setEnabled(EqualizerPreferences.getInstance().getVirtualizer(this));
                if (mVirtualizer.getStrengthSupported()) {
                    int value = EqualizerPreferences.getInstance().getVirtualizerParam(this);
                    // The stored strength is narrowed to short; the Virtualizer API takes
                    // strengths from 0 to 1000.
                    mVirtualizer.setStrength((short) value);
                }
            } catch (RuntimeException ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if (EqualizerPreferences.getInstance().getBassboost(this)) {
            try {
                mBassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
                mBassBoost.setEnabled(EqualizerPreferences.getInstance().getBassboost(this));
                if (mBassBoost.getStrengthSupported()) {
                    int value = EqualizerPreferences.getInstance().getBassboostParam(this);
                    // Bass boost strength is likewise narrowed to short and, like the Virtualizer,
                    // uses the 0 to 1000 range.
                    mBassBoost.setStrength((short) value);
                }
            } catch (RuntimeException ex) {
                Log.d(TAG, ex.toString());
            }
        }
    }

    // set equalizer preset; falls back to the custom band levels when no valid preset is stored
    private void setUpPreset() {
        if (mEqualizer == null) return;
        String presetStr = EqualizerPreferences.getInstance().getEqualizerPreset(this);

        // Only a non-empty numeric string is tried as a preset index; anything else falls through
        // to the custom band levels.
        if (!StringUtils.isEmptyString(presetStr) && StringUtils.isNumber(presetStr)) {
            try {
                short preset = Short.parseShort(presetStr);
                short numberPreset = mEqualizer.getNumberOfPresets();

                // With 5 presets only indices 0 to 4 are used; an index outside that range, or a
                // device with no presets, also falls through to the custom levels.
                if (numberPreset > 0 && preset < numberPreset && preset >= 0) {
                    mEqualizer.usePreset(preset);
                    return;
                }
            } catch (IllegalStateException | UnsupportedOperationException | IllegalArgumentException ex) {
                Log.d(TAG, ex.toString());
                return;
            }
        }

        setCustomPreset();
    }

    private void setCustomPreset() {
        if (mEqualizer == null) return;
        String params = EqualizerPreferences.getInstance().getEqualizerParams(this);

        if (StringUtils.isEmptyString(params)) return;
        // Band levels are stored colon-separated, the i-th value going to band i: 300:0:-200 sets
        // band 0 to 300, band 1 to 0 and band 2 to -200 millibels.
        String[] mEqualizerParams = params.split(":");

        // String.split drops trailing empty strings, so a value made only of colons gives an empty
        // array and returns here.
        if (mEqualizerParams.length <= 0) return;

        int i = 0;
        for (String param : mEqualizerParams) {

            try {
                // The first value that fails to parse or apply stops the loop, leaving the bands
                // set before it in place; i advances only after a successful call.
                mEqualizer.setBandLevel((short) i, Short.parseShort(param));
                Log.d(getClass().getSimpleName(), "set band " + i + ": " + Short.parseShort(param));
                i++;
            } catch (IllegalStateException | UnsupportedOperationException | IllegalArgumentException ex) {
                Log.d(TAG, ex.toString());
                return;
            }
        }
    }
}
