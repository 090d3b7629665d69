/*
 * Static helpers act on a Song in two ways. One makes it the default phone ringtone through the
 * media store. The other removes it from both the media store and the disk.
 */
package com.melsatro.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.melsatro.R;
import com.melsatro.model.Song;

import java.io.File;

/**
 * Helper methods for acting on songs.
 */
public class SongUtils {

    // Ringtone Set
    public static void setAsRingtone(Context context, Song song) {
        // On Android 6.0 and later, writing system settings needs the user's grant. Without it,
        // this app's settings screen opens and no ringtone is set, so the call must be repeated
        // after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // Needed because the given context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else {
            String path = song.getPath();
            File ringtoneFile = new File(path);
            Log.d("Utils", "Song path: " + ringtoneFile);

            ContentValues content = new ContentValues();
            content.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
            content.put(MediaStore.MediaColumns.TITLE, song.getTitle());
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            content.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            String songId = String.valueOf(song.getSongId());

            // Only the row whose _ID equals the song's id is changed. If no row matches, nothing
            // is updated, yet the ringtone URI below is still set.
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    content, MediaStore.MediaColumns._ID + " = ?",
                    new String[] {songId});

            Uri newUri = Uri.parse(String.format(
                    "content://media/external/audio/media/%1$s", songId));

            Log.d("Utils", "New uri: " + newUri);

            RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(),
                    RingtoneManager.TYPE_RINGTONE, newUri);

            Toast.makeText(context, context.getString(R.string.set_song_as_ringtone_success_message, song.getTitle()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void deleteSong(Context context, Song song) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getSongId());

        String path = song.getPath();

        Log.d("Utils", "song path: " + path);

        // The media-store row is removed first, and the file is deleted afterward whether or not
        // the row existed.
        context.getContentResolver().delete(uri, null, null);

        File f = new File(path);
        try {
            boolean deleted = f.delete();
            // A failed delete is only logged; the caller gets no result either way.
            if (!deleted)
                Log.e("Utils", "Failed to delete file " + path);
        }
        catch (SecurityException e) {
            Log.e("Utils", e.toString());
        }
    }
}
