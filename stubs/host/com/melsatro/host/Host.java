// Stand-in for the Android device around the app under Robolectric, put in place in one call for
// the tests and for StartApp: the media store filled from a folder of audio files, the media
// player told each song's length (done by MediaStoreProvider.scan), storage permissions granted
// as a user would, and a running MusicService that MediaBrowserCompat binds to. The media session
// service, media scanner and audio effects stand-ins are shadows registered for every run in
// src/test/resources/robolectric.properties, so they are in place before any session exists.
package com.melsatro.host;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.melsatro.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public final MediaStoreProvider store;
    public final MusicService service;

    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final Object lock = new Object();
    private static int running;

    private Host(MediaStoreProvider store, MusicService service) {
        this.store = store;
        this.service = service;
    }

    /** Puts the host in place with the audio files under musicFolder (null: none) in the store. */
    public static Host install(File musicFolder) {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (musicFolder != null) store.scan(musicFolder);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks run on background threads as on a device; they are counted so idle() can
        // wait for them.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            synchronized (lock) {
                running++;
            }
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    synchronized (lock) {
                        running--;
                        lock.notifyAll();
                    }
                }
            });
        });
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return new Host(store, service);
    }

    /**
     * Runs the main looper and waits for running AsyncTasks, until neither has work left. Delayed
     * messages that are not yet due stay queued (use shadowOf(getMainLooper()).idleFor(...)).
     */
    public static void idle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            synchronized (lock) {
                while (running > 0) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        } while (!main.isIdle());
    }
}
