/*
 * Edits album tags through AlbumTagEditorActivity and reads the MP3 files back with jaudiotagger
 * to check what was written. The first test gives Cedar embedded artwork, adds Alder to album
 * North, renames the album and picks cover option 1, then expects both files renamed and without
 * artwork. The second renames without touching the cover and expects loadTimeModified to stay 0;
 * it then picks option 0, answers the picker with a picture served by the Gallery provider, and
 * expects those exact bytes in Cedar's artwork and a non-zero time modified.
 */
package com.melsatro.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import com.melsatro.R;
import com.melsatro.host.Host;
import com.melsatro.preferences.Preferences;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumTagEditorActivityTest extends Screens {

    /** The album name written to every song of the album, the cover removed from each. */
    @Test
    public void albumTagsWrittenAndCoverRemoved() throws Exception {
        // Alder shares album North with Cedar, so one edit must reach two files.
        File cedar = new File(music, "cedar.mp3"), alder = new File(music, "alder.mp3");
        song("song3.mp3", alder, "Alder", "Zed", "North", "Folk", "2004", "2");
        AudioFile file = AudioFileIO.read(cedar);
        Artwork art = ArtworkFactory.getNew();
        // A short byte array marked image/png is enough for jaudiotagger to store and return
        // artwork.
        art.setBinaryData(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        art.setMimeType("image/png");
        file.getTag().setField(art);
        file.commit();
        // Confirms the artwork is really in the file, so the later null check shows it was
        // removed.
        assertNotNull(AudioFileIO.read(cedar).getTag().getFirstArtwork());
        // Rescan so the store knows Alder and the retagged Cedar before the screen opens.
        host.store.scan(music);

        AlbumTagEditorActivity activity = start(AlbumTagEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumTagEditorActivity.class)
                        .putExtra("album_id_key", find("Cedar").getAlbumId()));
        EditText album = (EditText) activity.findViewById(R.id.editTextAlbum);
        // The album field starts with the album's current name.
        assertEquals("North", album.getText().toString());
        album.setText("Northern");
        activity.findViewById(R.id.imgCover).performClick();
        Host.idle();
        // Option 1 of the cover choices is the one that clears the artwork, as the checks below
        // show.
        pick(1);
        activity.findViewById(R.id.btnSave).performClick();
        Host.idle();

        for (File song : new File[]{cedar, alder}) {
            Tag tag = AudioFileIO.read(song).getTag();
            assertEquals("Northern", tag.getFirst(FieldKey.ALBUM));
            assertNull(tag.getFirstArtwork());
        }
        // find reads the renamed album back for Alder as well, not only the file tags.
        assertEquals("Northern", find("Alder").getAlbumName());
        // Saving closes the editor.
        assertTrue(activity.isFinishing());
    }

    /** Rules: a new album name alone keeps the cached cover; a cover picked from the gallery is written and replaces it. */
    @Test
    public void galleryCoverReplacesCachedCover() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AlbumTagEditorActivity.class).putExtra("album_id_key", find("Cedar").getAlbumId());
        AlbumTagEditorActivity activity = start(AlbumTagEditorActivity.class, intent);
        ((EditText) activity.findViewById(R.id.editTextAlbum)).setText("Northern");
        activity.findViewById(R.id.btnSave).performClick();
        Host.idle();
        // A rename alone leaves the stored time modified at 0.
        assertEquals(0, Preferences.getInstance().loadTimeModified(app));

        File picture = temp.newFile("cover.png");
        // The relative path is resolved against the working directory of the test run.
        Files.copy(new File("src/main/res/drawable-nodpi/default_art.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Set before the provider is registered, since the provider returns it from every query.
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // A fresh editor with the same album id as before.
        activity = start(AlbumTagEditorActivity.class, intent.putExtra("album_id_key", find("Cedar").getAlbumId()));
        activity.findViewById(R.id.imgCover).performClick();
        Host.idle();
        // Option 0 starts a picker for a result; the shadow hands back the gallery URI as if a
        // picture were chosen.
        pick(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        activity.findViewById(R.id.btnSave).performClick();
        Host.idle();

        // The embedded artwork must equal the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                AudioFileIO.read(new File(music, "cedar.mp3")).getTag().getFirstArtwork().getBinaryData());
        assertNotEquals(0, Preferences.getInstance().loadTimeModified(app));
    }

    /** A gallery app's provider: the picked picture's file under MediaStore.Images.Media.DATA. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates can read the path the test set.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Builds the cursor from the caller's projection and adds one row with the single
            // value path, so it only works for a one-column projection such as DATA.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not used by the editor's picking path here, so they change nothing and
            // report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
