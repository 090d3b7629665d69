package com.melsatro.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts playback of a shuffled copy of a song list.
 */
public class ShuffleHelper {
    //This method will set play random song functionality
    public static void shuffleOnClick(final Context context, final ArrayList<Song> songList) {
        //First check if list is empty or not
        if (songList != null && songList.size() != 0) {
            // Create a Custom Thread Pool Executor
            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
            ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Set up list position as stable id
                    for (int i = 0; i < songList.size(); i++) {
                        // Each song's stable id becomes its position in the unshuffled list. This
                        // changes the caller's Song objects.
                        songList.get(i).setStableId(i);
                    }
                    ArrayList<Song> shuffledList = new ArrayList<>();
                    // Only the copy is shuffled, so the caller's list keeps its order.
                    shuffledList.addAll(songList);
                    Collections.shuffle(shuffledList);

                    Preferences.getInstance().storeCurrentList(context, shuffledList);
                    //Create bundle to send id
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("list_change_key", true);
                    // Index 0 starts with the first song of the shuffled list.
                    bundle.putInt("song_index_key", 0);
                    bundle.putBoolean("shuffle_key", true);

                    //Send command to the service
                    MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_song_selected", bundle, null);
                    return null;
                }

            }.executeOnExecutor(mCustomThreadPoolExecutor);
            // The pool's thread ends once the task is done.
            mCustomThreadPoolExecutor.shutdown();
        }
    }
}
