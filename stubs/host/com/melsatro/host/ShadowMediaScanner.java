// Stand-in for the device's media scanner (android.media.MediaScannerConnection.scanFile) under
// Robolectric, replacing Robolectric's shadow, which records the paths but never calls back. Each
// file is read again into the media store stand-in (MediaStoreProvider), then the callback gets
// the path and the song's content Uri. The scan runs after scanFile returns, as on a device; here
// it runs on the main looper, so tests see it after shadowOf(getMainLooper()).idle().
package com.melsatro.host;

import android.content.ContentProviderClient;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("media");
        MediaStoreProvider store = (MediaStoreProvider) client.getLocalContentProvider();
        client.close();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String path : paths) {
                Uri uri = store.scan(new File(path));
                if (callback != null) callback.onScanCompleted(path, uri);
            }
        });
    }
}
