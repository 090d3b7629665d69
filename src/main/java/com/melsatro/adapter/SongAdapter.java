/*
 * A RecyclerView adapter that lists songs, each row with its title, an artist and duration
 * subtitle, and album art, and that supplies a first-letter label for the fast scroller. A row tap
 * sends the row's index to the playback service through the host Activity's media controller. It
 * also sends the whole list when the list differs from the one stored in Preferences. The overflow
 * menu runs per-song actions: playlist, queue, delete, tags, ringtone, navigation and share.
 * songIds mirrors songArrayList and is rebuilt whenever the list changes. The context is cast to
 * Activity for the media controller, so the adapter must be hosted by an Activity.
 */
package com.melsatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.gson.Gson;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.activity.AlbumDetailActivity;
import com.melsatro.activity.ArtistDetailActivity;
import com.melsatro.activity.MainActivity;
import com.melsatro.activity.SongTagEditorActivity;
import com.melsatro.dialog.DialogManager;
import com.melsatro.fragment.TabFragment;
import com.melsatro.fragment.TrackFragment;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.PlaylistUtils;
import com.melsatro.utils.SongUtils;
import com.melsatro.utils.TypeFaceProvider;
import com.melsatro.utils.Utils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    private ArrayList<Song> songArrayList;
    /**
     * Set only by the three-argument constructor and otherwise null. It is called only after a
     * confirmed delete while the host is ArtistDetailActivity.
     */
    private ItemListener mListener;
    /**
     * Song ids in the same order as songArrayList. songClick compares this array with the stored
     * one, so every change to the list rebuilds it.
     */
    private long[] songIds;

    public interface ItemListener {
        void onDeleteSong();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later in-place changes by swap
     * or deleteSong are visible to the caller too.
     */
    public SongAdapter(Context context, ArrayList<Song> songArrayList) {
        this.context = context;
        this.songArrayList = songArrayList;
        songIds = MusicPlayerUtils.getAllSongId(songArrayList);
    }

    /**
     * Refills the existing list in place and rebuilds songIds, but raises no change notification
     * itself.
     */
    public void swap(ArrayList<Song> data) {
        this.songArrayList.clear();
        this.songArrayList.addAll(data);
        this.songIds = MusicPlayerUtils.getAllSongId(songArrayList);
    }

    /**
     * Replaces the list with a fresh copy, which detaches the adapter from the caller's list, then
     * redraws every row.
     */
    public void setFilter(ArrayList<Song> newList){
        songArrayList = new ArrayList<>();
        songArrayList.addAll(newList);
        songIds = MusicPlayerUtils.getAllSongId(songArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songArrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each bind records the position in the holder for row taps and installs a new menu
        // listener bound to that same position.
        holder.setData(songArrayList.get(position), position);
        setSongMenu(holder, position);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // The label is the title's first character as-is, with no case change: "Yesterday" gives
        // "Y" and "abba" gives "a". An empty title gives an empty label.
        String firstLetter = "";
        if (songArrayList.get(position).getTitle().length() != 0) {
            Character firstChar = songArrayList.get(position).getTitle().charAt(0);
            firstLetter = Character.toString(firstChar);
        }
        return firstLetter;
    }

    /**
     * The position is fixed at bind time, but the song is read from the current list only when a
     * menu item is clicked. This is why deleteSong refreshes the rows after a removal.
     */
    private void setSongMenu(ViewHolder itemHolder, final int position) {
        itemHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_add_to_playlist:
                                addSongToPlaylist(songArrayList.get(position));
                                break;
                            case R.id.menu_add_to_queue:
                                addToQueue(songArrayList.get(position));
                                break;
                            case R.id.menu_delete_song:
                                deleteSong(songArrayList.get(position), position);
                                break;
                            case R.id.menu_edit_tags:
                                editTags(songArrayList.get(position));
                                break;
                            case R.id.menu_play_next:
                                playNext(songArrayList.get(position));
                                break;
                            case R.id.menu_set_as_ringtone:
                                SongUtils.setAsRingtone(context, songArrayList.get(position));
                                break;
                            case R.id.menu_go_to_album:
                                gotoAlbum(songArrayList.get(position));
                                break;
                            case R.id.menu_go_to_artist:
                                gotoArtist(songArrayList.get(position));
                                break;
                            case R.id.menu_share:
                                share(songArrayList.get(position));
                                break;
                        }
                        return false;
                    }
                });
                // The menu resource depends on the host's simple class name, compared ignoring
                // case, so album and artist screens get their own menu variants.
                if (context.getClass().getSimpleName()
                        .equalsIgnoreCase(AlbumDetailActivity.class.getSimpleName())) {
                    menu.inflate(R.menu.song_in_album_menu);
                } else if (context.getClass().getSimpleName()
                        .equalsIgnoreCase(ArtistDetailActivity.class.getSimpleName())) {
                    menu.inflate(R.menu.song_in_artist_menu);
                } else {
                    menu.inflate(R.menu.song_menu);
                }
                menu.show();
            }
        });
    }

    /**
     * This is an inner class rather than a static one, so it uses the adapter's context and
     * songClick directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textSongTitle;
        private TextView textArtist;
        private ImageView imgMenu, imgArt;
        /**
         * This is the adapter position at the last bind, and a row tap passes it to songClick.
         */
        private int position;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textSongTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textArtist = (TextView) itemView.findViewById(R.id.textSubtitle);
            imgMenu = (ImageView) itemView.findViewById(R.id.imgMenu);
            imgArt = (ImageView) itemView.findViewById(R.id.imgArt);
            textSongTitle.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
            textArtist.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
        }

        void setData(Song item, int position) {
            this.position = position;
            textSongTitle.setText(item.getTitle());
            // The artist name and the formatted duration are joined by a bullet character with a
            // space on each side.
            String subtitle = item.getArtistName() + " \u2022 " + Utils.milliSecondsToTimer(item.getDuration());
            textArtist.setText(subtitle);
            int imageSize = (int) context.getResources().getDimension(R.dimen.track_image_size);
            // The Glide signature is built from the modified time stored in Preferences. When that
            // stored value changes, cached art is loaded again instead of reused. default_art
            // shows while the image loads.
            Glide.with(context)
                    .loadFromMediaStore(MusicPlayerUtils.getAlbumArtUriFromAlbumId(item.getAlbumId()))
                    .signature(new MediaStoreSignature("", Preferences.getInstance().loadTimeModified(context), 0))
                    .override(imageSize, imageSize)
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.default_art)
                    .into(imgArt);
        }

        @Override
        public void onClick(View v) {
            songClick(position);
        }
    }

    public SongAdapter(Context context, ArrayList<Song> songArrayList, ItemListener listener) {
        this.context = context;
        this.songArrayList = songArrayList;
        songIds = MusicPlayerUtils.getAllSongId(songArrayList);
        mListener = listener;
    }

    /**
     * An index only makes sense against the list the service holds. If this adapter's ids differ
     * from the stored array, the current list is saved first and list_change_key tells the service
     * to reload it. For example, a filtered view showing ids [5, 9] against a stored [5, 9, 12]
     * triggers a save. Without a media controller, nothing is sent.
     */
    private void songClick(int position) {
        Bundle b = new Bundle();
        long[] oldSongId = Preferences.getInstance().loadCurrentSongIdArray(context);
        if (!Arrays.equals(songIds, oldSongId)) {
            Preferences.getInstance().storeCurrentList(context, songArrayList);
            b.putBoolean("list_change_key", true);
        }
        b.putInt("song_index_key", position);
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_song_selected", b, null);
        }
    }

    /**
     * Nothing happens until the user confirms the dialog. On confirmation, the row leaves the list
     * first, songIds is rebuilt so later taps compare correctly, and only then is the song deleted
     * through SongUtils and the service told its id.
     */
    private void deleteSong(final Song song, final int position) {
        DialogManager.showDeleteSongDialog(context, song, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                songArrayList.remove(position);
                songIds = MusicPlayerUtils.getAllSongId(songArrayList);
                notifyItemRemoved(position);
                // Rows after the removed one shift up, and their menu listeners hold old
                // positions, so they are rebound. For example, deleting position 3 of 10 leaves 9
                // items and refreshes positions 3 to 8, which is a count of 6.
                notifyItemRangeChanged(position, getItemCount() - position);
                SongUtils.deleteSong(context, song);

                Bundle b = new Bundle();
                b.putLong("song_id_key", song.getSongId());
                // With no media controller attached yet, there is no service to tell.
                if (MediaControllerCompat.getMediaController((Activity) context) != null) {
                    MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_delete_song", b, null);
                }

                if (context.getClass().getSimpleName()
                        .equalsIgnoreCase(MainActivity.class.getSimpleName())) {
                    TabFragment tabFragment = (TabFragment) ((MainActivity) context)
                            .getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName());
                    // In MainActivity the tab fragment is found by its class-name tag, and the
                    // tracks tab is reloaded at once.
                    tabFragment.update(TrackFragment.class.getSimpleName());
                } else {
                    // Other hosts cannot reach the tabs, so a global flag marks all lists for a
                    // later reload. ArtistDetailActivity is also told through the listener, if one
                    // is set.
                    GlobalVariable.isShouldRefreshAllList = true;
                    if (context.getClass().getSimpleName()
                            .equalsIgnoreCase(ArtistDetailActivity.class.getSimpleName())) {
                        if (mListener != null) mListener.onDeleteSong();
                    }
                }
            }
        });
    }

    private void addSongToPlaylist(final Song song) {
        final ArrayList<Playlist> playlistArrayList = ListHelper.getInstance().getPlayList(context, true);
        // A placeholder entry with id -101 is inserted at index 0 as the "create new playlist"
        // choice. This shifts every real playlist by one, so dialog indices line up with this
        // list.
        playlistArrayList.add(0, new Playlist(-101, context.getString(R.string.dg_create_new_playlist_item), 0));
        DialogManager.showAddSongToPlaylistDialog(context, playlistArrayList, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Choosing index 0 only creates the named playlist; this song is not added to it
                // here.
                if (position == 0) {
                    DialogManager.showAddNewPlaylistDialog(context, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            PlaylistUtils.addNewPlaylist(context, input.toString());
                            if (context.getClass().getSimpleName()
                                    .equalsIgnoreCase(MainActivity.class.getSimpleName())) {
                                TabFragment tabFragment = (TabFragment) ((MainActivity) context)
                                        .getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName());
                                // In MainActivity the playlist tab is refreshed directly. Any
                                // other host only sets a flag for a later refresh.
                                tabFragment.updatePlaylist();
                            } else {
                                GlobalVariable.isShouldRefreshPlaylist = true;
                            }
                        }
                    });
                } else {
                    // Any index other than 0 maps straight into playlistArrayList, and that
                    // entry's playlist id is the target.
                    PlaylistUtils.addSongToPlaylist(context, song.getSongId(), playlistArrayList.get(position).getPlaylistId());
                    if (context.getClass().getSimpleName()
                            .equalsIgnoreCase(MainActivity.class.getSimpleName())) {
                        TabFragment tabFragment = (TabFragment) ((MainActivity) context)
                                .getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName());
                        tabFragment.updatePlaylist();
                    } else {
                        GlobalVariable.isShouldRefreshPlaylist = true;
                    }
                }
            }
        });
    }

    private void addToQueue(Song song) {
        // The whole Song is sent to the service as Gson JSON under song_object_key, rather than
        // just its id.
        Gson gson = new Gson();
        String json = gson.toJson(song);
        Bundle b = new Bundle();
        b.putString("song_object_key", json);
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_add_to_queue", b, null);
        }
    }

    /**
     * This builds the same JSON bundle as addToQueue and differs only in the command name.
     */
    private void playNext(Song song) {
        Gson gson = new Gson();
        String json = gson.toJson(song);
        Bundle b = new Bundle();
        b.putString("song_object_key", json);
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_play_next", b, null);
        }
    }

    private void editTags(Song song) {
        Intent intent = new Intent(context, SongTagEditorActivity.class);
        // The tag editor is given the song's file path, not its id.
        intent.putExtra("song_path_key", song.getPath());
        context.startActivity(intent);
    }

    private void gotoAlbum(Song song) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        // The album screen receives both the album id and the album name as extras.
        intent.putExtra("album_id_key", song.getAlbumId());
        intent.putExtra("album_name_key", song.getAlbumName());
        context.startActivity(intent);
    }

    private void gotoArtist(Song song) {
        Intent intent = new Intent(context, ArtistDetailActivity.class);
        // The artist screen receives both the artist id and the artist name as extras.
        intent.putExtra("artist_id_key", song.getArtistId());
        intent.putExtra("artist_name_key", song.getArtistName());
        context.startActivity(intent);
    }

    private void share(Song song) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            // The song is shared as a file URI built from its path, with a generic audio MIME
            // type, through a system chooser.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(song.getPath())));
            context.startActivity(Intent.createChooser(share, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
