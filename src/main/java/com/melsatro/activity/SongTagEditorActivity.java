/*
 * Lets the user edit six text tags of one audio file, given by its path in the "song_path_key"
 * intent extra, and write them back with jaudiotagger. onCreate reads the file once, keeps the
 * AudioFile and its Tag in fields, and stores each field's first value so the edit boxes can be
 * filled and later compared. saveClick compares the boxes with those stored values, sets the
 * changed fields on the tag, writes them with commit, then asks the media scanner to rescan the
 * path. Every path through saveClick, cancelClick and the home button ends with finish. Flags in
 * GlobalVariable are set so other screens know to reload.
 */
package com.melsatro.activity;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.BaseActivity;
import com.melsatro.helper.ThemeHelper;
import com.melsatro.utils.StringUtils;
import com.melsatro.utils.TypeFaceProvider;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v23Tag;

/**
 * This screen repsonsible for editting
 * song tag
 */
public class SongTagEditorActivity extends BaseActivity {
    /**
     * Path of the file being edited. It is read in onCreate and passed again to the media scanner
     * after a successful commit.
     */
    private String songPath;

    private EditText editTextTitle;
    private EditText editTextAlbum;
    private EditText editTextArtist;
    private EditText editTextGenre;
    private EditText editTextTrack;
    private EditText editTextYear;

    /**
     * The file and the tag it owns. Fields set on tag reach the disk only through
     * audioFile.commit(). Both stay null when the read in onCreate fails.
     */
    private AudioFile audioFile;
    private Tag tag;

    /**
     * Values as loaded in onCreate and never updated afterwards. saveClick compares the edit boxes
     * against them to tell whether anything changed.
     */
    private String title;
    private String album;
    private String artist;
    private String genre;
    private String track;
    private String year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_tag_editor);

        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        // Set theme image for background
        ThemeHelper.setTheme(this, imgBackgroundTheme);

        editTextTitle = (EditText) findViewById(R.id.editTextTitle);
        editTextAlbum = (EditText) findViewById(R.id.editTextAlbum);
        editTextArtist = (EditText) findViewById(R.id.editTextArtist);
        editTextGenre = (EditText) findViewById(R.id.editTextGenre);
        editTextTrack = (EditText) findViewById(R.id.editTextTrack);
        editTextYear = (EditText) findViewById(R.id.editTextYear);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        TextView textArtist = (TextView) findViewById(R.id.textArtist);
        TextView textAlbum = (TextView) findViewById(R.id.textAlbum);
        TextView textGenre = (TextView) findViewById(R.id.textGenre);
        TextView textTrack = (TextView) findViewById(R.id.textTrack);
        TextView textYear = (TextView) findViewById(R.id.textYear);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editTextTitle.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        editTextAlbum.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        editTextArtist.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        editTextGenre.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        editTextTrack.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        editTextYear.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        btnSave.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        btnCancel.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textTitle.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textArtist.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textAlbum.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textGenre.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textTrack.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textYear.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));

        // The activity needs this extra, because the File below is built directly from it.
        songPath = getIntent().getStringExtra("song_path_key");

        // Audio file
        File filePath = new File(songPath);

        // Read failures are logged. audioFile and tag may stay null, the fields then show empty,
        // and saveClick leaves with the write error message, without writing.
        try {
            // Get audio file from file path
            audioFile = AudioFileIO.read(filePath);
            tag = audioFile.getTag();

            // A file with no tag gets a new ID3v2.3 tag, so the reads below and the later setField
            // calls have a tag to work on. Nothing is written to disk at this point.
            if (tag == null) {
                audioFile.setTag(new ID3v23Tag());
                tag = audioFile.getTag();
            }

            // getFirst takes only the first value of each field, so a field holding several values
            // shows just one, and saving writes back that single value.
            title = tag.getFirst(FieldKey.TITLE);
            album = tag.getFirst(FieldKey.ALBUM);
            artist = tag.getFirst(FieldKey.ARTIST);
            genre = tag.getFirst(FieldKey.GENRE);
            track = tag.getFirst(FieldKey.TRACK);
            year = tag.getFirst(FieldKey.YEAR);
        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException | InvalidAudioFrameException e) {
            e.printStackTrace();
        }

        editTextTitle.setText(title);
        editTextAlbum.setText(album);
        editTextArtist.setText(artist);
        editTextGenre.setText(genre);
        editTextTrack.setText(track);
        editTextYear.setText(year);

        // Set each time this screen opens.
        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Back button
            case android.R.id.home:
                // The up arrow leaves without saving, the same as cancelClick.
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Discards the edits. The tag is only changed inside saveClick, so nothing reaches the file.
     */
    public void cancelClick(View view) {
        finish();
    }

    public void saveClick(View view) {
        // The dialog is shown before any check, so every exit path below must dismiss it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.saving_tag_progress));
        pd.setCancelable(false);
        pd.show();

        // Also leaves without writing when every field equals its loaded value. An edit that only
        // changes letter case, such as "abba" to "ABBA", is a change and is saved.
        if (tag == null || audioFile == null) {
            Toast.makeText(this, getString(R.string.write_tag_error_message), Toast.LENGTH_LONG).show();
            pd.dismiss();
            finish();
        } else if (editTextTitle.getText().toString().equals(title)
                && editTextAlbum.getText().toString().equals(album)
                && editTextArtist.getText().toString().equals(artist)
                && editTextGenre.getText().toString().equals(genre)
                && editTextYear.getText().toString().equals(year)
                && editTextTrack.getText().toString().equals(track)) {
            // Every field matched its loaded value, so the file is left untouched.
            Toast.makeText(this, getString(R.string.no_song_update_message), Toast.LENGTH_LONG).show();
            pd.dismiss();
            finish();
        } else {
            // These calls only change the tag in memory. If one throws, the fields set before it
            // are never committed, so the file on disk stays as it was.
            try {
                tag.setField(FieldKey.TITLE, editTextTitle.getText().toString());
                tag.setField(FieldKey.ALBUM, editTextAlbum.getText().toString());
                tag.setField(FieldKey.ARTIST, editTextArtist.getText().toString());
                tag.setField(FieldKey.GENRE, editTextGenre.getText().toString());
                // An empty year clears the file's year: jaudiotagger makes no empty year frame.
                if (StringUtils.isEmptyString(editTextYear.getText().toString())) {
                    tag.deleteField(FieldKey.YEAR);
                } else {
                    tag.setField(FieldKey.YEAR, editTextYear.getText().toString());
                }

                // Empty track text and text that StringUtils.isNumber rejects, such as "abc", are
                // both stored as "0". So clearing the box writes "0" and does not remove the
                // field.
                if (StringUtils.isEmptyString(editTextTrack.getText().toString())) {
                    tag.setField(FieldKey.TRACK, "0");
                } else {
                    if (!StringUtils.isNumber(editTextTrack.getText().toString())) {
                        tag.setField(FieldKey.TRACK, "0");
                    } else {
                        tag.setField(FieldKey.TRACK, editTextTrack.getText().toString());
                    }
                }
            } catch (FieldDataInvalidException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.write_tag_error_message), Toast.LENGTH_LONG).show();
                pd.dismiss();
                finish();
                return;
            }

            try {
                // Writes the edited tag to the file. On CannotWriteException the user sees the
                // write error and the activity closes. The in-memory tag keeps the new values, but
                // they are never used again.
                audioFile.commit();
            } catch (CannotWriteException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.write_tag_error_message), Toast.LENGTH_LONG).show();
                pd.dismiss();
                finish();
                return;
            }

            // Rescanning the path lets the media store pick up the new tags. The progress dialog
            // stays up until the scanner calls back.
            MediaScannerConnection.scanFile(this, new String[]{songPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("Scan", "Finished scanning " + path);
                            // Show the result as a toast on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Count 1 picks the singular plural form, and the second 1
                                    // fills the number in the message.
                                    String songsFound = getResources().getQuantityString(R.plurals.song_tag_updated_message,
                                            1, 1);
                                    Toast.makeText(getApplicationContext(), songsFound,
                                            Toast.LENGTH_LONG).show();
                                    pd.dismiss();
                                }
                            });

                            // Set should request to refresh all list
                            GlobalVariable.isShouldRefreshAllList = true;
                            // The refresh flag is set before finish, so screens resumed after this
                            // one see the request.
                            finish();
                        }
                    });
        }
    }
}
