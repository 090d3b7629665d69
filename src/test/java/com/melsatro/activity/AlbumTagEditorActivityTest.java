package com.melsatro.activity;

import android.content.Intent;
import android.widget.EditText;

import com.melsatro.R;
import com.melsatro.host.Host;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AlbumTagEditorActivityTest extends Screens {

    /** Job 20: the album name written to every song of the album, the cover removed from each. */
    @Test
    public void albumTagsWrittenAndCoverRemoved() throws Exception {
        File cedar = new File(music, "cedar.mp3"), alder = new File(music, "alder.mp3");
        song("song3.mp3", alder, "Alder", "Zed", "North", "Folk", "2004", "2");
        AudioFile file = AudioFileIO.read(cedar);
        Artwork art = ArtworkFactory.getNew();
        art.setBinaryData(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        art.setMimeType("image/png");
        file.getTag().setField(art);
        file.commit();
        assertNotNull(AudioFileIO.read(cedar).getTag().getFirstArtwork());
        host.store.scan(music);

        AlbumTagEditorActivity activity = start(AlbumTagEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumTagEditorActivity.class)
                        .putExtra("album_id_key", find("Cedar").getAlbumId()));
        EditText album = (EditText) activity.findViewById(R.id.editTextAlbum);
        assertEquals("North", album.getText().toString());
        album.setText("Northern");
        activity.findViewById(R.id.imgCover).performClick();
        Host.idle();
        pick(1);
        activity.findViewById(R.id.btnSave).performClick();
        Host.idle();

        for (File song : new File[]{cedar, alder}) {
            Tag tag = AudioFileIO.read(song).getTag();
            assertEquals("Northern", tag.getFirst(FieldKey.ALBUM));
            assertNull(tag.getFirstArtwork());
        }
        assertEquals("Northern", find("Alder").getAlbumName());
        assertTrue(activity.isFinishing());
    }
}
