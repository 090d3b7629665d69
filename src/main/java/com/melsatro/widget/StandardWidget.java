/*
 * A home-screen widget shows the current song's title, artist and album art, with previous,
 * play/pause and next buttons that send actions to MusicService. Metadata or state broadcasts set
 * the update field and rerun onUpdate, which rebuilds the views, reattaches the click intents and
 * refreshes only the requested part. Any other update refreshes both parts. The song and playback
 * state are read from Preferences. Album art loads asynchronously through Glide, so the metadata
 * path pushes the views to the home screen from the load callback.
 */
package com.melsatro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.service.MusicService;
import com.melsatro.utils.MusicPlayerUtils;

public class StandardWidget extends AppWidgetProvider {
    private String TAG = "StandardWidget";

    /**
     * Values of update that choose what onUpdate refreshes; any other value, including the initial
     * 0, refreshes both.
     */
    private static final short UPDATE_METADATA = 1;
    private static final short UPDATE_STATE = 2;
    private static final short REQUEST_NEXT_ACTION = 11;
    private static final short REQUEST_PREV_ACTION = 12;
    private static final short REQUEST_PLAY_PAUSE_ACTION = 13;

    /**
     * Set by onReceive just before it calls onUpdate. It is still 0 when the system calls onUpdate
     * directly.
     */
    private short update;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(TAG, "onUpdate");
        ComponentName myWidget = new ComponentName(context, StandardWidget.class);
        ComponentName serviceName = new ComponentName(context, MusicService.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        // Build the widget update
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_standard);

        setClickListener(context, remoteViews, serviceName);

        // Push update for this widget to the home screen
        if (update == UPDATE_METADATA) {
            // No push here, because updateMetadata pushes the views itself once the art bitmap is
            // ready.
            updateMetadata(context, remoteViews, manager, myWidget);
        }
        else if (update == UPDATE_STATE) {
            updateState(context, remoteViews);
            // State only changes the play/pause icon, so it is pushed at once.
            manager.updateAppWidget(myWidget, remoteViews);
        }
        else {
            // Both parts go into the same RemoteViews, and it is pushed from the art callback, so
            // the new icon appears together with the new song.
            updateState(context, remoteViews);
            updateMetadata(context, remoteViews, manager, myWidget);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String action = intent.getAction();

        if (action != null) {
            ComponentName thisAppWidget = new ComponentName(context.getPackageName()
                    , getClass().getName());
            // These ids are passed along, but onUpdate ignores them and updates every instance
            // through the component name.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

            // Actions are compared without regard to case. Other actions, such as the system
            // widget update, are left to super.onReceive, which dispatches them to onUpdate.
            if (action.equalsIgnoreCase("com.pr.MobiiMusicPlayer.update.metadata")) {
                update = UPDATE_METADATA;
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
            else if (action.equalsIgnoreCase("com.pr.MobiiMusicPlayer.update.state")) {
                update = UPDATE_STATE;
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
        else {
            Log.d(TAG, "onReceive: no action");
        }
        // Runs for every intent, including the two custom actions already handled above.
        super.onReceive(context, intent);
        Log.d(TAG, "onReceive");
    }

    private void updateState(Context context, final RemoteViews remoteViews) {
        Log.d("StandardWidget", "update widget state");

        // Any state other than playing shows the play icon, including a state that was never
        // stored.
        int state = Preferences.getInstance().loadState(context);
        if (state == PlaybackState.STATE_PLAYING) {
            remoteViews.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_pause_white);
        }
        else {
            remoteViews.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_play_white);
        }
    }

    private void updateMetadata(final Context context, final RemoteViews remoteViews,
                                final AppWidgetManager manager, final ComponentName myWidget) {
        Log.d("StandardWidget", "update widget metadata");

        // A null song, for example before anything has played, gets the default title, artist and
        // art.
        Song song = Preferences.getInstance().loadSongObject(context);

        // getDimension returns pixels as a float, and the cast truncates it, so 72.5 becomes 72.
        // Glide scales and center-crops the art to this size.
        final int width = (int) context.getResources().getDimension(R.dimen.widget_image_width);
        final int height = (int) context.getResources().getDimension(R.dimen.widget_image_height);

        if (song == null) {
            remoteViews.setTextViewText(R.id.textTitle, context.getString(R.string.default_title));
            remoteViews.setTextViewText(R.id.textArtist, context.getString(R.string.default_artist));

            Glide.with(context)
                    .load(R.drawable.default_art)
                    .asBitmap()
                    .override(width, height)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The push happens only once the bitmap is ready, so the text changes
                            // appear together with the art.
                            remoteViews.setImageViewBitmap(R.id.imgArt, resource);

                            manager.updateAppWidget(myWidget, remoteViews);
                        }
                    });
        }
        else {
            remoteViews.setTextViewText(R.id.textTitle, song.getTitle());
            remoteViews.setTextViewText(R.id.textArtist, song.getArtistName());

            Glide.with(context)
                    .loadFromMediaStore(MusicPlayerUtils.getAlbumArtUriFromAlbumId(song.getAlbumId()))
                    .asBitmap()
                    .override(width, height)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            remoteViews.setImageViewBitmap(R.id.imgArt, resource);

                            manager.updateAppWidget(myWidget, remoteViews);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // If the album has no readable art, the default art is loaded instead,
                            // so the widget still gets pushed with the new title and artist.
                            super.onLoadFailed(e, errorDrawable);

                            Glide.with(context).load(R.drawable.default_art)
                                    .asBitmap()
                                    .override(width, height)
                                    .centerCrop()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            remoteViews.setImageViewBitmap(R.id.imgArt, resource);

                                            manager.updateAppWidget(myWidget, remoteViews);
                                        }
                                    });
                        }
                    });
        }
    }

    private void setClickListener(Context context, RemoteViews remoteViews, ComponentName serviceName) {
        // Each button sends its own action to MusicService, addressed explicitly through
        // setComponent, and each has its own request code.
        PendingIntent prev = PendingIntent.getService(context, REQUEST_PREV_ACTION,
                new Intent(context, MusicService.class).setAction("com.pr.MobiiMusicPlayer.ACTION_PREVIOUS").setComponent(serviceName), 0);
        remoteViews.setOnClickPendingIntent(R.id.imgPrevious, prev);

        PendingIntent play_pause = PendingIntent.getService(context, REQUEST_PLAY_PAUSE_ACTION,
                new Intent(context, MusicService.class).setAction("com.pr.MobiiMusicPlayer.ACTION_PLAY_PAUSE").setComponent(serviceName), 0);
        remoteViews.setOnClickPendingIntent(R.id.imgPlayPause, play_pause);

        PendingIntent next = PendingIntent.getService(context, REQUEST_NEXT_ACTION,
                new Intent(context, MusicService.class).setAction("com.pr.MobiiMusicPlayer.ACTION_NEXT").setComponent(serviceName), 0);
        remoteViews.setOnClickPendingIntent(R.id.imgNext, next);

        // Tapping the art opens MainActivity.
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.imgArt, pendingIntent);
    }


}
