/*
 * Renames the album tag of every song in one album and can also replace or remove the embedded
 * cover picture. onCreate loads the album's songs from the id passed in the intent, shows the
 * album name read from the first song's tag, and shows the current cover through Glide. coverClick
 * and onActivityResult store the chosen cover action and picture path in fields that saveClick
 * reads later. saveClick writes each file on a background task, asks the media scanner to rescan
 * every path, and closes the activity once the scan of the last path is reported.
 */
package com.melsatro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.BaseActivity;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.TypeFaceProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

public class AlbumTagEditorActivity extends BaseActivity {

    /**
     * Both values match the list positions of the cover dialog and are the values that
     * coverClickAction can take besides -1.
     */
    private static final short CHOOSE_FROM_GALLERY = 0;
    private static final short REMOVE_COVER = 1;
    /**
     * Request code for the gallery pick; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int RESULT_LOAD_IMAGE = 1111;

    private EditText editTextAlbum;
    private ImageView imgCover;
    private ArrayList<Song> songArrayList;
    private long albumId;
    private String album;
    /**
     * File-system path of the picked image, read from the MediaStore DATA column; saveClick builds
     * the artwork from this path, not from the content Uri.
     */
    private String picturePath = "";
    /**
     * -1 means the cover was left alone; saveClick uses this value to decide whether to touch
     * artwork and clear the album-art cache.
     */
    private short coverClickAction = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_tag_editor);

        editTextAlbum = (EditText) findViewById(R.id.editTextAlbum);

        imgCover = (ImageView) findViewById(R.id.imgCover);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        TextView textAlbum = (TextView) findViewById(R.id.textAlbum);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // set typeface
        editTextAlbum.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        btnSave.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        btnCancel.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textAlbum.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));

        // Falls back to -1 when the caller put no album id in the intent.
        albumId = getIntent().getLongExtra("album_id_key", -1);

        // The same list is read again in saveClick, so the songs shown here are the songs that get
        // written.
        songArrayList = ListHelper.getInstance().getSongInAlbum(this, albumId);

        //Get the first song of the album
        File filePath = new File(songArrayList.get(0).getPath());
        // Only the first song's tag is read, and its album value becomes the baseline that
        // saveClick compares the edited text against.
        try {
            //Get file and tag
            AudioFile audioFile = AudioFileIO.read(filePath);
            Tag tag = audioFile.getTag();
            //if the song has no tag, define a new tag
            if (tag == null) {
                // The new tag exists only in memory here; nothing is committed until saveClick.
                audioFile.setTag(new ID3v23Tag());
                tag = audioFile.getTag();
            }
            //display the album tag
            album = tag.getFirst(FieldKey.ALBUM);
            editTextAlbum.setText(album);
        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException
                | InvalidAudioFrameException ex) {
            // On failure the text field stays empty and album keeps its null value.
            ex.printStackTrace();
        }

        // getDimension returns pixels as a float, so the cast drops the fraction. The Glide
        // signature uses the time stored after the last cover change, so a new stored time makes
        // Glide load the cover again instead of reusing its cached bitmap.
        int cover_height = (int) this.getResources().getDimension(R.dimen.cover_height);

        // load cover
        Glide.with(this)
                .loadFromMediaStore(MusicPlayerUtils.getAlbumArtUriFromAlbumId(albumId))
                .signature(new MediaStoreSignature(
                        "",
                        Preferences.getInstance().loadTimeModified(getApplicationContext()),
                        0
                ))
                .override(Resources.getSystem().getDisplayMetrics().widthPixels, cover_height)
                .crossFade()
                .centerCrop()
                .placeholder(R.drawable.default_art)
                .into(imgCover);

        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful pick that returned data for this request; anything else leaves
        // the earlier cover choice unchanged.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // query the photo
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            // With no row to read, the method returns before setting picturePath or
            // coverClickAction, so the preview and the pending action stay as they were.
            if (cursor == null || cursor.getCount() < 1) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            // getColumnIndex returns -1 when the provider does not expose the DATA column.
            if (columnIndex < 0) {
                cursor.close();
                return;
            }

            picturePath = cursor.getString(columnIndex);
            cursor.close();


            int cover_height = (int) this.getResources().getDimension(R.dimen.cover_height);

            // The preview is loaded from the content Uri, while saving reads the file at
            // picturePath.
            Glide.with(this)
                    .load(selectedImage)
                    .override(Resources.getSystem().getDisplayMetrics().widthPixels, cover_height)
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.default_art)
                    .into(imgCover);

            // Set only after a path has been read, so the action is recorded only for a pick that
            // produced a path.
            coverClickAction = CHOOSE_FROM_GALLERY;

        }
    }

    public void cancelClick(View view) {
        finish();
    }

    public void saveClick(View view) {

        // With no songs there is nothing to write, so the activity closes with the no-update
        // message.
        if (songArrayList == null || songArrayList.size() == 0) {
            Toast.makeText(this, getString(R.string.no_song_update_message), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A change in letter case counts as a change, and -1 means the cover was never touched.
        // If the tag read in onCreate failed, album is null, equals returns false, and the save
        // goes ahead.
        if (editTextAlbum.getText().toString().equals(album) && coverClickAction == -1) {
            Toast.makeText(this, getString(R.string.no_song_update_message), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The dialog cannot be cancelled; it stays up until the error branch or the scan callback
        // dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.saving_tag_progress));
        pd.setCancelable(false);
        pd.show();


        // The field is overwritten before the task starts because doInBackground writes this value
        // into every file.
        album = editTextAlbum.getText().toString();
        // Filled in doInBackground and passed whole to the media scanner in onPostExecute.
        final String[] songPathArray = new String[songArrayList.size()];

        // The work queue holds at most 80 pending tasks.
        final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<>(80);
        // Each save builds its own pool, and the AsyncTask runs on it instead of the default
        // serial executor. The pool is shut down once the task is handed to it.
        final ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60 /* initial thread pool size */,
                80 /* maximum thread pool size */,
                10 /* number of seconds to consider a thread to be expired */,
                TimeUnit.SECONDS /* units for the previous line */,
                mDecodeWorkQueue);
        new AsyncTask<Void, Void, Void>() {

            // Set on the background thread and read in onPostExecute, which AsyncTask runs after
            // doInBackground returns.
            boolean isError = false;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Files are committed one at a time, so an exception ends the loop partway:
                    // earlier files keep their new tags, later ones stay unchanged, and the cache
                    // step below is skipped.
                    for (int i = 0; i < songArrayList.size(); i++) {

                        songPathArray[i] = songArrayList.get(i).getPath();

                        File filePath = new File(songPathArray[i]);

                        AudioFile audioFile = AudioFileIO.read(filePath);

                        Tag tag = audioFile.getTag();
                        //if the song has no tag, define a new tag
                        if (tag == null) {
                            audioFile.setTag(new ID3v23Tag());
                            tag = audioFile.getTag();
                        }

                        tag.setField(FieldKey.ALBUM, album);

                        switch (coverClickAction) {
                            case CHOOSE_FROM_GALLERY:
                                // A null or empty path writes no artwork, yet coverClickAction is
                                // still not -1, so the cache row is still deleted afterwards.
                                if (picturePath != null && !picturePath.equalsIgnoreCase("")) {
                                    File file = new File(picturePath);
                                    Artwork artwork = ArtworkFactory.createArtworkFromFile(file);
                                    // Deleting the old artwork first means the file is left
                                    // holding only the newly chosen picture.
                                    tag.deleteArtworkField();
                                    tag.setField(artwork);
                                }
                                break;

                            case REMOVE_COVER:
                                tag.deleteArtworkField();
                                break;
                        }

                        // Writes the changed tag back into the audio file on disk.
                        audioFile.commit();
                    }

                    // The album-art cache row is deleted and the time stamp bumped only when the
                    // cover was changed, that is, when a new picture was chosen or the cover was
                    // removed.
                    if (coverClickAction != -1) {
                        // remove cover art cache
                        final Uri sArtworkUri = Uri
                                .parse("content://media/external/audio/albumart");

                        // Deletes the album-art row whose id is albumId, so the media provider's
                        // cached cover for this album is removed.
                        getContentResolver().delete(
                                ContentUris.withAppendedId(sArtworkUri, albumId),
                                null, null);

                        // Storing the current time changes the Glide signature built in onCreate,
                        // so the next load ignores the old cached cover.
                        Preferences.getInstance().storeTimeModified(getApplicationContext(),
                                System.currentTimeMillis());
                    }

                } catch (CannotReadException | IOException | ReadOnlyFileException | TagException
                        | InvalidAudioFrameException | CannotWriteException ex) {
                    ex.printStackTrace();
                    isError = true;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // On failure the scan is skipped and the shared refresh flag is left unset.
                if (isError) {
                    Toast.makeText(getApplicationContext(), getString(R.string.write_tag_error_message), Toast.LENGTH_LONG).show();
                    pd.dismiss();
                    finish();

                    return;
                }
                // The scanner reports each path separately; with three songs the listener fires
                // three times, and only the call for the third path closes the screen.
                final String lastPath = songPathArray[songPathArray.length - 1];

                MediaScannerConnection.scanFile(
                        getApplicationContext(), songPathArray,
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.d("Scan", "Finished scanning " + path);
                                if (path.equalsIgnoreCase(lastPath)) {
                                    // The toast, dialog dismissal and finish are posted to the
                                    // main thread through runOnUiThread.
                                    AlbumTagEditorActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            int numCount = songPathArray.length;

                                            // The plural form follows the song count, so 1 and 5
                                            // songs pick different message forms, and the count is
                                            // also filled into the text.
                                            String songsFound = getResources()
                                                    .getQuantityString(R.plurals.song_tag_updated_message, numCount, numCount);

                                            Toast.makeText(getApplicationContext(), songsFound, Toast.LENGTH_LONG).show();
                                            // Sets a shared flag so that other lists know the tags
                                            // changed.
                                            GlobalVariable.isShouldRefreshAllList = true;
                                            pd.dismiss();
                                            finish();
                                        }
                                    });
                                }
                            }
                        });
            }
        }.executeOnExecutor(mCustomThreadPoolExecutor);
        // shutdown lets the task already handed to the pool run to the end, then the pool accepts
        // no new tasks and its threads stop.
        mCustomThreadPoolExecutor.shutdown();
    }

    public void coverClick(View view) {
        DialogManager.showChangeCoverImageDialog(this, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // The positions must match the item order in the dialog.
                switch (position) {
                    case CHOOSE_FROM_GALLERY:
                        Intent i = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // The result comes back through onActivityResult with RESULT_LOAD_IMAGE.
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                        break;

                    case REMOVE_COVER:
                        // Only the preview changes to the default art; the files are left alone
                        // until saveClick runs.
                        int cover_height = (int) AlbumTagEditorActivity.this.getResources().getDimension(R.dimen.cover_height);
                        Glide.with(getApplicationContext())
                                .load(R.drawable.default_art)
                                .override(Resources.getSystem().getDisplayMetrics().widthPixels, cover_height)
                                .crossFade()
                                .centerCrop()
                                .into(imgCover);
                        // This replaces any earlier gallery choice; picturePath is kept but
                        // saveClick ignores it because the REMOVE_COVER case runs instead.
                        coverClickAction = REMOVE_COVER;
                        break;
                }
            }
        });
    }
}
