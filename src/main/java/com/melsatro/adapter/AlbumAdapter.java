/*
 * Feeds a RecyclerView grid of albums, binding each album's name and cover art, and gives the fast
 * scroller the first character of the name as a section label. A tap on a cell goes to the
 * ItemListener. The overflow icon opens a popup whose actions send custom commands with a Bundle
 * to the media session (play, play next, queue, delete), add the album's songs to a playlist, or
 * open the tag editor. The context is cast to Activity and in places to MainActivity, so it has to
 * be that activity. The constructor keeps the caller's list by reference; swap and delete change
 * it in place, and setFilter replaces it with a new copy.
 */
package com.melsatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.melsatro.R;
import com.melsatro.activity.AlbumTagEditorActivity;
import com.melsatro.activity.MainActivity;
import com.melsatro.dialog.DialogManager;
import com.melsatro.fragment.AlbumFragment;
import com.melsatro.fragment.TabFragment;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Album;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.PlaylistUtils;
import com.melsatro.utils.SongUtils;
import com.melsatro.utils.TypeFaceProvider;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder>
    implements FastScrollRecyclerView.SectionedAdapter {
    
    private Context context;
    private ItemListener mListener;
    /**
     * Same object the caller passed in until setFilter swaps in a fresh list, so in-place changes
     * made here are also seen by the caller.
     */
    private ArrayList<Album> albumArrayList;
    
    public AlbumAdapter(Context context, ArrayList<Album> items,
                        ItemListener listener) {
        this.context = context;
        this.albumArrayList = items;
        this.mListener = listener;
    }
    
    /**
     * No notify call is made, so the grid only shows the new items after a later notify or rebind.
     * Passing the adapter's own list empties it, because clear runs before addAll.
     */
    public void swap(ArrayList<Album> data) {
        albumArrayList.clear();
        albumArrayList.addAll(data);
    }
    
    /**
     * Copying into a new list detaches the adapter from newList, so later deletes do not touch the
     * caller's filtered list; every row is then redrawn.
     */
    public void setFilter(ArrayList<Album> newList) {
        albumArrayList = new ArrayList<>();
        albumArrayList.addAll(newList);
        notifyDataSetChanged();
    }
    
    @Override
    public int getItemCount() {
        return albumArrayList.size();
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.grid_album_item, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(albumArrayList.get(position));
        // A new menu listener is attached on every bind and captures this position, which later
        // rebinds refresh.
        setAlbumMenu(holder, position);
    }
    
    @NonNull
    @Override
    public String getSectionName(int position) {
        // An empty name gives an empty label; otherwise the first character is used as is, with
        // case kept, so "abbey" labels as "a" and "Abbey" as "A".
        String sectionName;
        if (albumArrayList.get(position).getAlbumName().length() == 0) {
            sectionName = "";
        } else {
            Character ch = albumArrayList.get(position).getAlbumName().charAt(0);
            sectionName = Character.toString(ch);
        }
        return sectionName;
    }
    

    public interface ItemListener {
        void onAlbumClick(Album album);
    }
    
    class ViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
        private TextView textAlbumTitle;
        private ImageView imgAlbum;
        /**
         * Remembers the last bound album so a tap reports the album currently shown in this cell.
         */
        private Album album;
        private ImageView imgMenu;
        
        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textAlbumTitle = (TextView) itemView.findViewById(R.id.textTitle);
            imgAlbum = (ImageView) itemView.findViewById(R.id.imgArt);
            imgMenu = (ImageView) itemView.findViewById(R.id.imgMenu);
            // The typeface is set once when the holder is created, not on each bind.
            textAlbumTitle.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
        }
        
        void setData(Album item) {
            this.album = item;
            textAlbumTitle.setText(item.getAlbumName());
            // getDimension returns pixels as a float; the cast drops the fraction, so 120.6
            // becomes 120.
            int imageSize = (int) context.getResources().getDimension(R.dimen.grid_item_album_height);
            // The signature ties Glide's cache key to the stored modified time, so when that value
            // changes the art is fetched again instead of taken from the cache. The mime type and
            // orientation parts stay fixed at "" and 0.
            Glide.with(context)
                .loadFromMediaStore(MusicPlayerUtils.getAlbumArtUriFromAlbumId(item.getAlbumId()))
                .signature(new MediaStoreSignature("", Preferences.getInstance().loadTimeModified(context), 0))
                .override(imageSize, imageSize)
                .centerCrop()
                .placeholder(R.drawable.default_art)
                .into(imgAlbum);
        }
        
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onAlbumClick(album);
            }
        }
    }
    
    /**
     * The position used by every menu action is the one captured at bind time; delete rebinds the
     * following items so that their captured positions stay in step with the list.
     */
    private void setAlbumMenu(final ViewHolder itemHolder, final int position) {
        itemHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_play:
                                play(position);
                                break;
                            case R.id.menu_play_next:
                                addSongListToPlayNext(position);
                                break;
                            case R.id.menu_add_to_queue:
                                addSongListToQueue(position);
                                break;
                            case R.id.menu_edit_tags:
                                editTags(albumArrayList.get(position));
                                break;
                            case R.id.menu_delete:
                                delete(albumArrayList.get(position), position);
                                break;
                            case R.id.menu_add_to_playlist:
                                addToPlaylist(position);
                                break;
                        }
                        return false;
                    }
                });
                menu.inflate(R.menu.list_with_edit_tags_menu);
                menu.show();
            }
        });
        
    }
    
    /**
     * Stores the album's songs as the current list, then asks the session to switch to that list
     * and start at index 0, the album's first song. An empty album returns before anything is
     * stored or sent.
     */
    private void play(int position) {
        long id = albumArrayList.get(position).getAlbumId();
        ArrayList<Song> songArrayList = ListHelper.getInstance().getSongInAlbum(context, id);
        if (songArrayList == null || songArrayList.size() == 0) {
            return;
        }
        Preferences.getInstance().storeCurrentList(context, songArrayList);
        Bundle b = new Bundle();
        b.putBoolean("list_change_key", true);
        b.putInt("song_index_key", 0);
        // The context must be an Activity; with no media controller set yet, nothing is sent.
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_song_selected", b, null);
        }
    }
    
    /**
     * Only the album id and the list type "AlbumAdapter" are sent; the receiver of the command has
     * to look up the songs itself.
     */
    private void addSongListToPlayNext(int position) {
        Bundle b = new Bundle();
        b.putString("list_type_key", AlbumAdapter.class.getSimpleName());
        b.putLong("album_id_key", albumArrayList.get(position).getAlbumId());
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_add_list_to_play_next", b, null);
        }
    }
    
    /**
     * Same payload as play next, sent under the queue command.
     */
    private void addSongListToQueue(int position) {
        Bundle b = new Bundle();
        b.putString("list_type_key", AlbumAdapter.class.getSimpleName());
        b.putLong("album_id_key", albumArrayList.get(position).getAlbumId());
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_add_list_to_queue", b, null);
        }
    }
    
    /**
     * The dialog shows the playlists with the create entry added in front, so a dialog position
     * maps straight onto playlistArrayList: position 0 opens the create dialog and position n
     * picks playlistArrayList.get(n).
     */
    private void addToPlaylist(final int albumPosition) {
        final ArrayList<Playlist> playlistArrayList = ListHelper.getInstance().getPlayList(context, true);
        // First entry opens the "create new playlist" dialog instead of an existing playlist
        playlistArrayList.add(0, new Playlist(-101L, context.getString(R.string.dg_create_new_playlist_item), 0));
        DialogManager.showAddSongToPlaylistDialog(context, playlistArrayList,
            new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, final int playlistPosition, CharSequence text) {
                    // Choosing the create entry only makes the new playlist and refreshes the
                    // playlist tab; the album's songs are not added to it.
                    if (playlistPosition == 0) {
                        DialogManager.showAddNewPlaylistDialog(context, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                PlaylistUtils.addNewPlaylist(context, input.toString());
                                // The tab fragment is found by its class simple name used as the
                                // fragment tag.
                                TabFragment tabFragment =
                                    (TabFragment) ((MainActivity) context).getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName());
                                tabFragment.updatePlaylist();
                            }
                        });
                    } else {
                        long id = albumArrayList.get(albumPosition).getAlbumId();
                        ArrayList<Song> songArrayList = ListHelper.getInstance().getSongInAlbum(context, id);
                        if (songArrayList == null || songArrayList.size() == 0) {
                            return;
                        }
                        // Each song is added with its own call, one per song in the album.
                        for (int i = 0; i < songArrayList.size(); i++) {
                            Song song = songArrayList.get(i);
                            PlaylistUtils.addSongToPlaylist(context, song.getSongId(), playlistArrayList.get(playlistPosition).getPlaylistId());
                        }
                        TabFragment tabFragment =
                            (TabFragment) ((MainActivity) context).getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName());
                        tabFragment.updatePlaylist();
                    }
                }
            });
    }
    
    private void editTags(Album album) {
        Intent intent = new Intent(context, AlbumTagEditorActivity.class);
        intent.putExtra("album_id_key", album.getAlbumId());
        context.startActivity(intent);
        
    }
    
    /**
     * On confirm, the cell is removed from the grid first, then every song of the album is
     * deleted, the deleted list is sent to the media session, and the album tab is refreshed.
     */
    private void delete(final Album album, final int position) {
        DialogManager.showDeleteSongListDialog(context, album.getAlbumName(),
            new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    albumArrayList.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds every item after the removed one so their menus capture new
                    // positions; removing position 3 from 10 albums leaves 9 and rebinds positions
                    // 3 to 8 (range 3, count 6).
                    notifyItemRangeChanged(position, getItemCount() - position);
                    // The songs are fetched after the cell is removed; an album with no songs
                    // returns here, so no command is sent and the tab is not refreshed.
                    ArrayList<Song> songArrayList = ListHelper.getInstance().getSongInAlbum(context, album.getAlbumId());
                    if (songArrayList == null || songArrayList.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < songArrayList.size(); i++) {
                        Song song = songArrayList.get(i);
                        SongUtils.deleteSong(context, song);
                    }
                    Gson gson = new Gson();
                    // The song list travels in the Bundle as one JSON string.
                    String json = gson.toJson(songArrayList);
                    Bundle b = new Bundle();
                    b.putString("song_list_key", json);
                    if (MediaControllerCompat.getMediaController((Activity) context) != null) {
                        MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_delete_song_list", b, null);
                    }
                    TabFragment tabFragment =
                        (TabFragment) ((MainActivity) context).getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName());
                    tabFragment.update(AlbumFragment.class.getSimpleName());
                }
            });
    }
    
    
}
