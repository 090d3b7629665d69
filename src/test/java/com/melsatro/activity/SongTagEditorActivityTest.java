/*
 * Tests open the tag editor on one file path, type into its text fields, press save and let queued
 * work finish with Host.idle. They then read the file back with jaudiotagger and, in the first
 * case, query the media store by the file's path to check what was written. The cases are all six
 * fields changed together, a file whose year has been removed beforehand, and a title change that
 * differs only in letter case.
 */
package com.melsatro.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;

import com.melsatro.MusicTest;
import com.melsatro.R;
import com.melsatro.helper.ListHelper;
import com.melsatro.host.Host;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SongTagEditorActivityTest extends MusicTest {

    /** Title, album, artist, genre, track and year written to the file, the store re-scanned. */
    @Test
    public void songTagsWrittenAndRescanned() throws Exception {
        String path = new File(music, "cedar.mp3").getAbsolutePath();
        // The file path travels in the "song_path_key" extra, and the assertion that follows shows
        // the editor fills its fields from that file, here the title "Cedar".
        SongTagEditorActivity activity = start(SongTagEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SongTagEditorActivity.class).putExtra("song_path_key", path));
        assertEquals("Cedar", text(activity, R.id.editTextTitle).getText().toString());

        text(activity, R.id.editTextTitle).setText("Cypress");
        text(activity, R.id.editTextAlbum).setText("Woods");
        text(activity, R.id.editTextArtist).setText("Ola");
        text(activity, R.id.editTextGenre).setText("Pop");
        text(activity, R.id.editTextTrack).setText("7");
        text(activity, R.id.editTextYear).setText("1999");
        activity.findViewById(R.id.btnSave).performClick();
        // The assertions below read the file and the store, so the save's queued work must run to
        // its end first.
        Host.idle();

        Tag tag = AudioFileIO.read(new File(path)).getTag();
        // The six fields are joined with spaces so that one assertion covers them all, and any
        // wrong field shows in a single diff against "Cypress Woods Ola Pop 7 1999".
        assertEquals("Cypress Woods Ola Pop 7 1999", tag.getFirst(FieldKey.TITLE) + " " + tag.getFirst(FieldKey.ALBUM) + " "
                + tag.getFirst(FieldKey.ARTIST) + " " + tag.getFirst(FieldKey.GENRE) + " "
                + tag.getFirst(FieldKey.TRACK) + " " + tag.getFirst(FieldKey.YEAR));
        // Selecting by DATA equal to the file path finds this song's row, which must now carry the
        // new title, album and artist, so the store was rescanned after the write.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Cypress Woods Ola", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        // The toast reports how many songs were updated, here one, and isFinishing shows that the
        // screen closes after a save.
        assertEquals("1 song updated", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Rule: a song whose file has no year saves a title change, and the year stays empty. */
    @Test
    public void songWithoutYearSaves() throws Exception {
        File file = new File(music, "cedar.mp3");
        AudioFile audio = AudioFileIO.read(file);
        // The year is deleted and committed before the editor starts, so the editor opens on a
        // file that has no year.
        audio.getTag().deleteField(FieldKey.YEAR);
        audio.commit();
        SongTagEditorActivity activity = start(SongTagEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SongTagEditorActivity.class).putExtra("song_path_key", file.getAbsolutePath()));
        text(activity, R.id.editTextTitle).setText("Cedar Reprise");
        activity.findViewById(R.id.btnSave).performClick();
        Host.idle();

        Tag tag = AudioFileIO.read(file).getTag();
        // Title and year are concatenated with no separator, so this passes only if the year is
        // still empty after the save.
        assertEquals("Cedar Reprise", tag.getFirst(FieldKey.TITLE) + tag.getFirst(FieldKey.YEAR));
        // The renamed song is expected at position 2 of ListHelper's list of all songs, which
        // shows the list reflects the new title.
        assertEquals("Cedar Reprise", ListHelper.getInstance().getAllSongList(activity).get(2).getTitle());
        assertEquals("1 song updated", ShadowToast.getTextOfLatestToast());
    }

    /** Rule: an edit that only changes letter case is written. */
    @Test
    public void letterCaseChangeSaves() throws Exception {
        File file = new File(music, "cedar.mp3");
        SongTagEditorActivity activity = start(SongTagEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SongTagEditorActivity.class).putExtra("song_path_key", file.getAbsolutePath()));
        // "CEDAR" differs from the stored "Cedar" only in letter case, so the test fails if a
        // comparison that ignores case treats the title as unchanged and skips the write.
        text(activity, R.id.editTextTitle).setText("CEDAR");
        activity.findViewById(R.id.btnSave).performClick();
        Host.idle();

        assertEquals("CEDAR", AudioFileIO.read(file).getTag().getFirst(FieldKey.TITLE));
    }

    /**
     * The cast holds only for ids of EditText fields, and every caller passes one of the editor's
     * text fields.
     */
    private static EditText text(SongTagEditorActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }
}
