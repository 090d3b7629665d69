/*
 * Builds the media-playback notification for the service passed in as the context and puts that
 * service in the foreground with it. Nothing happens unless onBackground is true. A single static
 * builder keeps its fixed setup between calls and redoes that setup only when a different context
 * arrives. Every call replaces the buttons for the playback state and copies the title and
 * subtitle from the session's current metadata. The art is then loaded asynchronously, and the
 * notification is posted only from the load callbacks, using either the album art or the default
 * art.
 */
package com.melsatro.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.service.MusicService;
import com.melsatro.utils.Utils;

public class NotificationHelper {
    /**
     * A fixed id means each startForeground call replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Shared by every call of one service. The setup inside the check runs again only for a new
     * service, so its session token is the one the notification carries.
     */
    private static NotificationCompat.Builder builder;

    //This method will update current notification according to new song
    public static void updateNotification(final Context context, MediaSessionCompat mediaSession, int state, boolean onBackground) {
        if (onBackground) {
            // The fixed setup runs only when the builder is missing or was made with another
            // context; a later call with the same context keeps the first session token and
            // intent.
            if (builder == null || builder.mContext != context) {
                builder = new NotificationCompat.Builder(context);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                final int icon = R.mipmap.ic_launcher;
                Intent intent = new Intent(context, MainActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one
                // PendingIntent and refresh it, rather than create a new one each time.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(icon).setColor(Utils.getThemeColor(context, R.attr.colorAccent));
                // Compact view indexes pick actions in the order they are added below: 0 is
                // previous, 1 is play or pause, 2 is next. Adding them in another order would
                // change which buttons the collapsed view shows.
                builder.setStyle(new NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(1, 2).setShowCancelButton(true).setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)));
                //To make sure that last updated time is not shown
                builder.setShowWhen(false);
            }

            //This will clear previous action of notification
            builder.mActions.clear();
            //This will build notification according to music action
            builder.addAction(new NotificationCompat.Action(R.drawable.previous_white, "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));
            // The button shows what a tap will do: pause while playing, play in every other state.
            // Both send ACTION_PLAY_PAUSE, so the service decides the toggle.
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause_white, "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE)));
            } else {
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_play_white, "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE)));
            }
            builder.addAction(new NotificationCompat.Action(R.drawable.next_white, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));

            //This will contain current playing song info
            MediaControllerCompat controller = mediaSession.getController();
            // Metadata is read fresh on each call, so the title follows the song the session
            // currently holds.
            MediaMetadataCompat mediaMetadata = controller.getMetadata();
            MediaDescriptionCompat description = mediaMetadata.getDescription();

            builder.setContentTitle(description.getTitle());
            builder.setContentText(description.getSubtitle());
            builder.setTicker(description.getTitle());
            final String albumArt = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            // getDimension returns pixels as a float and the cast truncates, so 63.9 becomes 63;
            // the same value is used for both sides to keep the art square.
            final int width = (int) context.getResources().getDimension(R.dimen.notification_image_size);
            Glide.with(context)
                    .loadFromMediaStore(Uri.parse(albumArt))
                    .asBitmap().centerCrop().into(new SimpleTarget<Bitmap>(width, width) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    // The builder is static, so this sets the icon on whichever builder is current
                    // when the load finishes.
                    builder.setLargeIcon(bitmap);

                    ((MusicService) context).startForeground(NOTIFICATION_ID, builder.build());
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // This target is created without a size, so override gives the default art the
                    // same square size as the album art.
                    Glide.with(context).load(R.drawable.default_art)
                            .asBitmap()
                            .override(width, width)
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    builder.setLargeIcon(resource);
                                    ((MusicService) context).startForeground(NOTIFICATION_ID, builder.build());
                                }
                            });
                }
            });
        }
    }
}
