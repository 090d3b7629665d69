/*
 * Feeds a fast-scrolling RecyclerView with artist rows and runs each row's popup-menu actions.
 * Binding fills a row with the artist's name and its album and song counts, and wires a menu whose
 * choices look up the artist's songs through ListHelper and then play them, queue them, add them
 * to a playlist, rewrite their artist tag or delete them. Playback actions reach the media service
 * only as custom commands on the Activity's MediaControllerCompat. The playlist, tag and delete
 * paths refresh the UI through the TabFragment found by tag in MainActivity, so the constructor's
 * context must be that Activity. Row taps go to the ItemListener.
 */
package com.melsatro.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.dialog.DialogManager;
import com.melsatro.fragment.ArtistFragment;
import com.melsatro.fragment.FolderFragment;
import com.melsatro.fragment.GenresFragment;
import com.melsatro.fragment.PlaylistFragment;
import com.melsatro.fragment.TabFragment;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Artist;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.PlaylistUtils;
import com.melsatro.utils.SongUtils;
import com.melsatro.utils.TypeFaceProvider;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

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

/**
 * Also supplies the fast-scroll bubble text through getSectionName, one label per position.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter{
    /**
     * Backing list for every position-based lookup. swap refills this same object in place, while
     * setFilter replaces it with a new list.
     */
    private ArrayList<Artist> artistArrayList;
    /**
     * May be null; the row click handler checks it before calling it.
     */
    private ItemListener mListener;
    /**
     * Cast to Activity for the media controller and to MainActivity for fragment lookups, so any
     * other kind of Context fails at those casts.
     */
    private Context context;

    public ArtistAdapter(Context context, ArrayList<Artist> artistArrayList, ItemListener listener){
        this.context = context;
        this.artistArrayList = artistArrayList;
        mListener = listener;
    }

    /**
     * Clears and refills the current list object without notifying the view, so the caller must
     * trigger the refresh. If data is that same object, clear() empties it first and nothing is
     * added back.
     */
    public void swap(ArrayList<Artist> data) {
        artistArrayList.clear();
        artistArrayList.addAll(data);
    }

    /**
     * Copies into a fresh list, so the list given to the constructor is no longer shared, and
     * notifies a full redraw.
     */
    public void setFilter(final ArrayList<Artist> newList){
        artistArrayList = new ArrayList<>();
        artistArrayList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return artistArrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent , int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.list_item, parent, false);
        return new ArtistAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Runs on every rebind, so the menu listener is replaced each time and always holds the
        // row's current position.
        holder.setData(artistArrayList.get(position));
        setArtistMenu(holder,position);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Label is the first character of the name, for example "Adele" gives "A". An empty name
        // gives an empty label.
        String name;
        if(artistArrayList.get(position).getArtistName().length() == 0) {
            name = "";
        }else{
            Character c = artistArrayList.get(position).getArtistName().charAt(0);
            name = Character.toString(c);
        }
        return name;
    }

    /* SET MENU FOR EACH ARTIST ITEM*/
    private void setArtistMenu(final ArtistAdapter.ViewHolder itemHolder, final int position) {
        itemHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap of the menu icon and anchored to that icon.
                PopupMenu menu = new PopupMenu(context,v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_play:
                                play(position);
                                break;
                            case R.id.menu_add_to_playlist:
                                addToPlaylist(position) ;
                                break;
                            case R.id.menu_add_to_queue:
                                addSongListToQueue(position);
                                break;
                            case R.id.menu_play_next:
                                addSongListToPlayNext(position);
                                break;
                            case R.id.menu_delete:
                                // The Artist object is passed along with its position, so the
                                // confirm callback still has the artist after the row is removed.
                                delete(artistArrayList.get(position),position);
                                break;
                            case R.id.menu_edit_tags:
                                editTags(artistArrayList.get(position));
                                break;
                        }
                        // Returning false reports the item click as not consumed; every action has
                        // already been started by then.
                        return false;
                    }
                });
                menu.inflate(R.menu.list_with_edit_tags_menu);
                menu.show();
            }
        });
    }

    /**
     * Replaces the stored current list with all of the artist's songs and asks the service to
     * start at index 0. It does nothing when the artist has no songs.
     */
    private void play(int position){
        long id = artistArrayList.get(position).getArtistId();
        ArrayList<Song> songArrayList = ListHelper.getInstance().getSongInArtist(context,id);
        if(songArrayList != null && songArrayList.size() != 0) {
            Preferences.getInstance().storeCurrentList(context,songArrayList);
            Bundle b = new Bundle();
            b.putBoolean("list_change_key", true);
            b.putInt("song_index_key", 0);
            // The current list is stored before this check, so if the Activity has no controller,
            // the list is saved but no playback command is sent.
            if (MediaControllerCompat.getMediaController((Activity) context) != null) {
                MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_song_selected", b, null);
            }
        }
    }

    private void addSongListToPlayNext(int position){
        Bundle b = new Bundle();
        // Only the adapter's class name and the artist ID travel in the bundle. No songs are
        // loaded here, unlike play.
        b.putString("list_type_key",ArtistAdapter.class.getSimpleName());
        b.putLong("artist_id_key",artistArrayList.get(position).getArtistId());
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_add_list_to_play_next",b,null);
        }
    }

    private void addSongListToQueue(int position){
        Bundle b = new Bundle();
        b.putString("list_type_key",ArtistAdapter.class.getSimpleName());
        b.putLong("artist_id_key",artistArrayList.get(position).getArtistId());
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_add_list_to_queue",b,null);
        }
    }

    /**
     * The dialog lists the stored playlists behind a synthetic first entry, and the chosen index
     * maps straight back into playlistArrayList.
     */
    private void addToPlaylist(final int artistPosition) {
        final ArrayList<Playlist> playlistArrayList = ListHelper.getInstance().getPlayList(context,true);
        // Placeholder with id -101 at index 0 shifts the real playlists down by one. Dialog
        // position 0 therefore means "create new", and position 3 is playlistArrayList.get(3), the
        // third real playlist.
        playlistArrayList.add(0,new Playlist(-101L,context.getString(R.string.dg_create_new_playlist_item), 0));
        DialogManager.showAddSongToPlaylistDialog(context, playlistArrayList, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int playlistPosition, CharSequence text) {
                if(playlistPosition == 0) {     // create new playlist
                    DialogManager.showAddNewPlaylistDialog(context, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input){
                            // Creating a playlist here does not add the artist's songs to it. Only
                            // the playlist tab is refreshed.
                            PlaylistUtils.addNewPlaylist(context,input.toString());
                            TabFragment tabFragment = (TabFragment) (((MainActivity) context).
                                    getSupportFragmentManager()).findFragmentByTag(TabFragment.class.getSimpleName());
                            tabFragment.updatePlaylist();
                        }
                    });
                }else {
                    // The artist is read by the position captured when the row was bound, at the
                    // moment a playlist is picked.
                    long id = artistArrayList.get(artistPosition).getArtistId();
                    ArrayList<Song> songArrayList = ListHelper.getInstance().getSongInArtist(context,id);
                    if(songArrayList != null && songArrayList.size() != 0) {
                        for (int i = 0; i < songArrayList.size(); i++) {
                            Song song = songArrayList.get(i);
                            // Each song is added with its own call, and the tab is refreshed once
                            // after the loop.
                            PlaylistUtils.addSongToPlaylist(context, song.getSongId(), playlistArrayList.get(playlistPosition).getPlaylistId());
                        }
                        TabFragment tabFragment = (TabFragment) (((MainActivity) context).
                                getSupportFragmentManager()).findFragmentByTag(TabFragment.class.getSimpleName());
                        tabFragment.updatePlaylist();
                    }
                }
            }
        });
    }

    private void editTags(final Artist artist){
        DialogManager.showArtistTagEditorDialog(context, artist, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog materialDialog, CharSequence artistName) {
                // Compared after trimming, so "Adele " counts as the same name as "Adele" and
                // nothing is written; "adele" is a new name.
                if(artistName.toString().trim().equals(artist.getArtistName().trim()) ||
                        artistName.toString().equalsIgnoreCase("")){     // if user input is empty or same as the old artist name
                    Toast.makeText(context,context.getString(R.string.no_song_update_message),Toast.LENGTH_LONG).show();
                }else{
                    // Songs are fetched only after the name check passes. With none found, no
                    // dialog or thread is started and the toast in the else branch is shown.
                    final ArrayList<Song> songArrayList = ListHelper.getInstance().getSongInArtist(context,artist.getArtistId());
                    if(songArrayList != null && songArrayList.size() != 0) {
                        final ProgressDialog pd = new ProgressDialog(context);
                        pd.setMessage(context.getString(R.string.saving_tag_progress));
                        pd.setCancelable(false);
                        pd.show();
                        // Filled inside the background loop and read later on the main thread for
                        // the scan and the count message.
                        final String[] songPathArray = new String[songArrayList.size()];
                        // A new pool is built on each edit, and only this one task runs on it. It
                        // has 60 core threads, up to 80 threads and a queue of 80, and is shut
                        // down once the task is handed to it.
                        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
                        ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
                        // isError is written in doInBackground and read in onPostExecute, which
                        // runs on the main thread after the background step returns.
                        new AsyncTask<Void, Void, Void>() {
                            boolean isError = false;

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // Any listed exception ends the whole loop. Files before the
                                    // failing one keep the new artist tag, and later entries of
                                    // songPathArray stay null.
                                    for (int i = 0; i < songArrayList.size(); i++) {
                                        songPathArray[i] = songArrayList.get(i).getPath();
                                        AudioFile f = AudioFileIO.read(new File(songPathArray[i]));
                                        // An untagged file gets a new tag, as in the tag editors.
                                        Tag tag = f.getTagOrCreateAndSetDefault();
                                        tag.setField(FieldKey.ARTIST, artistName.toString());
                                        // commit writes the changed tag back to the file on disk,
                                        // one file per iteration.
                                        f.commit();
                                    }
                                } catch (CannotReadException | IOException | ReadOnlyFileException | TagException
                                        | InvalidAudioFrameException | CannotWriteException e) {
                                    e.printStackTrace();
                                    isError = true;
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // On error, no media scan is started, so the partly filled path
                                // array is never passed to the scanner.
                                if (isError) {
                                    Toast.makeText(context, context.getString(R.string.write_tag_error_message), Toast.LENGTH_LONG).show();
                                    pd.dismiss();
                                } else {
                                    // Only the final path's scan callback refreshes the UI.
                                    // Earlier callbacks just log.
                                    final String lastPath = songPathArray[songPathArray.length - 1];
                                    // The scan makes the media store pick up the rewritten tags
                                    // before the tabs reload their lists.
                                    MediaScannerConnection.scanFile(context, songPathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.d("Scan", "Finished scanning " + path);
                                            // Matched case-insensitively against the path taken
                                            // from songPathArray.
                                            if(path.equalsIgnoreCase(lastPath)) {
                                                final Activity activity = (Activity) context;
                                                // The scan callback is not guaranteed to arrive on
                                                // the main thread, so toasts, fragment updates and
                                                // the dismiss are posted to it.
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        TabFragment tabFragment= (TabFragment) (((MainActivity) context).
                                                                getSupportFragmentManager()).findFragmentByTag(TabFragment.class.getSimpleName());
                                                        // One string is passed, the three fragment simple
                                                        // names concatenated back to back.
                                                        tabFragment.update(GenresFragment.class.getSimpleName() + PlaylistFragment.class.getSimpleName() + FolderFragment.class.getSimpleName());
                                                        int numCount = songPathArray.length;
                                                        // numCount picks the plural form and fills the
                                                        // placeholder. With 3 songs, it asks for the "other"
                                                        // form with 3.
                                                        String songsFound = context.getResources().getQuantityString(R.plurals.song_tag_updated_message, numCount, numCount);
                                                        Toast.makeText(context, songsFound, Toast.LENGTH_LONG).show();
                                                        // The dialog is dismissed on both paths, so the
                                                        // non-cancelable dialog never stays up.
                                                        pd.dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }.executeOnExecutor(mCustomThreadPoolExecutor);
                        // shutdown lets the already submitted task run to completion and only
                        // rejects later submissions.
                        mCustomThreadPoolExecutor.shutdown();
                    }else{
                        Toast.makeText(context,context.getString(R.string.no_song_update_message),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void delete(final Artist artist, final int position) {
        DialogManager.showDeleteSongListDialog(context, artist.getArtistName(), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The row is removed from the list and the view before the confirm callback
                // deletes any files.
                artistArrayList.remove(position);
                notifyItemRemoved(position);
                // Rebinds every row after the removed one so their menu listeners capture the
                // shifted positions. With 10 rows and position 2, the list drops to 9 and rows 2
                // to 8 are rebound.
                notifyItemRangeChanged(position, getItemCount() - position);
                // Songs are looked up by the saved artist's ID, since position no longer points at
                // it.
                final ArrayList<Song> songArrayList = ListHelper.getInstance().getSongInArtist(context, artist.getArtistId());
                if(songArrayList != null && songArrayList.size() != 0) {
                    for(int i = 0 ; i < songArrayList.size() ; i ++){
                        SongUtils.deleteSong(context,songArrayList.get(i));
                    }
                    // The deleted song list is serialized to JSON because the command bundle
                    // carries it as a single string.
                    Gson gson = new Gson();
                    String json = gson.toJson(songArrayList);
                    Bundle b = new Bundle();
                    b.putString("song_list_key", json);
                    if (MediaControllerCompat.getMediaController((Activity) context) != null) {
                        MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_delete_song_list", b, null);
                    }
                    TabFragment tabFragment = (TabFragment) (((MainActivity) context).
                            getSupportFragmentManager()).findFragmentByTag(TabFragment.class.getSimpleName());
                    // Only the artist tab is asked to update here, unlike the tag edit, which
                    // updates the genre, playlist and folder tabs.
                    tabFragment.update(ArtistFragment.class.getSimpleName());
                }
            }
        });
    }

    /**
     * Inner class so it can reach context and mListener. Its artist field is set only by setData.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textArtist;
        private TextView textNumberOfTrack;
        private ImageView imgMenu;
        private Artist artist;

        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            textArtist = (TextView) view.findViewById(R.id.textTitle);
            textNumberOfTrack = (TextView) view.findViewById(R.id.textSubtitle);
            imgMenu = (ImageView) view.findViewById(R.id.imgMenu);
            // The same typeface lookup runs for both text views each time a holder is created.
            textArtist.setTypeface(TypeFaceProvider.getTypeFace(context,"Roboto-Regular"));
            textNumberOfTrack.setTypeface(TypeFaceProvider.getTypeFace(context,"Roboto-Regular"));
        }

        void setData(Artist item) {
            artist = item;
            textArtist.setText(item.getArtistName());
            int count = item.getNumberOfAlbum();
            // Counts select plural resources and also fill their placeholders.
            String albumFound = context.getResources().getQuantityString(R.plurals.numberOfAlbums, count, count);
            count = item.getNumberOfTrack();
            String songsFound = context.getResources().getQuantityString(R.plurals.numberOfSongs, count, count);
            // Subtitle is the album text, a bullet (U+2022), then the song text.
            String subtitle = albumFound + " \u2022 " + songsFound;
            textNumberOfTrack.setText(subtitle);
        }

        @Override
        public void onClick(View view) {
            // Passes the artist from the last setData call for this holder.
            if (mListener != null) mListener.onArtistClick(artist);
        }
    }

    /**
     * Single callback for taps on a whole row; the menu icon has its own listener.
     */
    public interface ItemListener {
        void onArtistClick(Artist artist);
    }
}
