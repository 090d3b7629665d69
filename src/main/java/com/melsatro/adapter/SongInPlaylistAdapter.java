/*
 * Backs a list of one playlist's songs with drag-to-reorder, fast-scroll letters, tap-to-play and
 * a popup menu on each row. songArrayList and the parallel songIds array are the shared state;
 * songIds is rebuilt after every change to the list so a tap can tell whether the player already
 * holds this exact list. Reorders and removals change the adapter first, then write through to
 * MediaStore or PlaylistUtils and raise GlobalVariable refresh flags. Playback actions are sent as
 * commands through the hosting Activity's MediaControllerCompat, so context must be an Activity or
 * the casts throw. The recently added playlist gets no drag handle and a menu without "remove from
 * playlist".
 */
package com.melsatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.activity.AlbumDetailActivity;
import com.melsatro.activity.ArtistDetailActivity;
import com.melsatro.activity.SongTagEditorActivity;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.DrawableUtils;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.PlaylistUtils;
import com.melsatro.utils.SongUtils;
import com.melsatro.utils.TypeFaceProvider;
import com.melsatro.utils.Utils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.melsatro.Constant.RECENTLY_ADDED_PLAYLIST_ID;

public class SongInPlaylistAdapter extends RecyclerView.Adapter<SongInPlaylistAdapter.ViewHolder>
        implements DraggableItemAdapter<SongInPlaylistAdapter.ViewHolder>, FastScrollRecyclerView.SectionedAdapter {

    /**
     * Rows in display order. The constructor and swap keep the caller's list instance and swap
     * changes it in place, while setFilter replaces it with a new list.
     */
    private ArrayList<Song> songArrayList;
    private Context context;
    /**
     * Fixed for the adapter's life. It picks the read-only recently-added behavior and names the
     * MediaStore playlist that moves and removals write to.
     */
    private long playlistId;
    /**
     * Song ids in the same order as songArrayList. Each add, remove or move rebuilds it, because
     * songClick compares it to the stored queue and a stale array would give the wrong answer.
     */
    private long[] songIds;

    /**
     * Inner class so it can read context and playlistId and call songClick on the adapter.
     */
    class ViewHolder extends AbstractDraggableItemViewHolder implements View.OnClickListener {

        private TextView textSongTitle, textArtist;
        private ImageView imgMenu, dragView;
        private FrameLayout container;
        private LinearLayout llContent;
        /**
         * Index captured at bind time. It only stays correct if rows whose index shifts are
         * rebound, which is why removals also call notifyItemRangeChanged.
         */
        private int position;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textSongTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textArtist = (TextView) itemView.findViewById(R.id.textSubtitle);
            imgMenu = (ImageView) itemView.findViewById(R.id.imgMenu);
            dragView = (ImageView) itemView.findViewById(R.id.dragView);
            container = (FrameLayout) itemView.findViewById(R.id.container);
            llContent = (LinearLayout) itemView.findViewById(R.id.llContent);

            // Both labels use the same face, looked up by name from TypeFaceProvider.
            textSongTitle.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
            textArtist.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
        }

        void setData(Song item, int position) {
            this.position = position;
            textSongTitle.setText(item.getTitle());
            textArtist.setText(item.getArtistName());

            // auto playlists can't be reordered, so hide the drag handle and shift the content left
            if (playlistId == RECENTLY_ADDED_PLAYLIST_ID) {
                // No branch restores the handle. None is needed because playlistId never changes,
                // so every row in the adapter takes the same path.
                dragView.setVisibility(View.GONE);
                // A fresh LayoutParams replaces any margins from the layout, so only the 16dp left
                // margin applies where the handle used to be.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(Utils.dpToPx(16), 0, 0, 0);
                llContent.setLayoutParams(params);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the index saved in setData, not getAdapterPosition, so it relies on the row
            // having been rebound after any shift.
            songClick(position);
        }
    }

    public SongInPlaylistAdapter(Context context, ArrayList<Song> songArrayList, long playlistId) {
        // Stable ids come from Song.getStableId in getItemId. They let RecyclerView and the drag
        // library follow rows across moves, so they must be unique within the list.
        setHasStableIds(true);
        this.context = context;
        this.songArrayList = songArrayList;
        songIds = MusicPlayerUtils.getAllSongId(songArrayList);
        this.playlistId = playlistId;
    }

    /**
     * Doesn't notify RecyclerView; the caller must call a notify method after swapping.
     */
    public void swap(ArrayList<Song> data) {
        songArrayList.clear();
        songArrayList.addAll(data);
        songIds = MusicPlayerUtils.getAllSongId(songArrayList);
    }

    /**
     * Copies into a new list, so the list passed to the constructor is left unchanged, and redraws
     * everything.
     */
    public void setFilter(ArrayList<Song> newList) {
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
    public long getItemId(int position) {
        return songArrayList.get(position).getStableId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the queue row layout, which has the drag handle, menu icon and foreground
        // container that the holder expects.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_queue, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.setData(songArrayList.get(position), position);

        // The menu listener is set again on every bind, so it always captures the row's current
        // index.
        if (playlistId == RECENTLY_ADDED_PLAYLIST_ID) {
            setSongInAutoPlaylistMenu(holder, position);
        } else {
            setSongInPlaylistMenu(holder, position);
        }

        // Flags are kept up to date by the drag library on AbstractDraggableItemViewHolder.
        final int dragState = holder.getDragStateFlags();

        // The background is only changed when the library marks the state as updated, so ordinary
        // rebinds keep the current background.
        if (((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0)) {
            int bgResId;

            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.queue_list_dragging_active_state;

                // need to clear drawable state here to get correct appearance of the dragging item.
                DrawableUtils.clearState(holder.container.getForeground());
            } else {
                bgResId = R.drawable.queue_list_normal_state;
            }

            holder.container.setBackgroundResource(bgResId);
        }
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // First character of the title, shown as the fast-scroll bubble. For example "Yesterday"
        // gives "Y", and an empty title gives "".
        return (songArrayList.get(position).getTitle().length() == 0 ? "" : Character.toString(songArrayList.get(position).getTitle().charAt(0)));
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Example: with [A,B,C,D], moving 1 to 3 removes B to get [A,C,D], then inserts at 3 to
        // get [A,C,D,B]. MediaStore gets the same pair of indexes so the stored order stays in
        // step.
        if (fromPosition != toPosition) {
            Song movedItem = songArrayList.remove(fromPosition);
            songArrayList.add(toPosition, movedItem);
            songIds = MusicPlayerUtils.getAllSongId(songArrayList);
            notifyItemMoved(fromPosition, toPosition);
            MediaStore.Audio.Playlists.Members.moveItem(context.getContentResolver(), playlistId, fromPosition, toPosition);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(SongInPlaylistAdapter.ViewHolder holder, int position, int x, int y) {
        final View dragHandle = holder.dragView;

        final int handleWidth = dragHandle.getWidth();
        final int handleHeight = dragHandle.getHeight();
        final int handleLeft = dragHandle.getLeft();
        final int handleTop = dragHandle.getTop();

        return (x >= handleLeft) && (x < handleLeft + handleWidth) &&
                (y >= handleTop) && (y < handleTop + handleHeight);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(SongInPlaylistAdapter.ViewHolder holder, int position) {
        // Null sets no range limit, so an item can be dragged across the whole list.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop position is accepted.
        return true;
    }

    /**
     * Menu for ordinary playlists. Each case looks up the song with the index captured at bind
     * time.
     */
    private void setSongInPlaylistMenu(ViewHolder itemHolder, final int position) {
        itemHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PopupMenu is built on each tap, anchored to the menu icon.
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_add_to_queue:
                                addToQueue(songArrayList.get(position));
                                break;
                            case R.id.menu_share:
                                share(songArrayList.get(position));
                                break;
                            case R.id.menu_edit_tags:
                                editTags(songArrayList.get(position));
                                break;
                            case R.id.menu_play_next:
                                playNext(songArrayList.get(position));
                                break;
                            case R.id.menu_add_to_playlist:
                                addSongToPlaylist(songArrayList.get(position));
                                break;
                            case R.id.menu_set_as_ringtone:
                                SongUtils.setAsRingtone(context, songArrayList.get(position));
                                break;
                            case R.id.menu_remove_from_playlist:
                                removeSongFromPlaylist(songArrayList.get(position), position);
                                break;
                            case R.id.menu_go_to_album:
                                gotoAlbum(songArrayList.get(position));
                                break;
                            case R.id.menu_go_to_artist:
                                gotoArtist(songArrayList.get(position));
                                break;
                            case R.id.menu_delete_song:
                                deleteSong(songArrayList.get(position), position);
                                break;
                        }
                        return false;
                    }
                });
                menu.inflate(R.menu.song_in_playlist_menu);
                menu.show();
            }
        });
    }

    /**
     * Same actions as the ordinary menu except removal from the playlist, because the recently
     * added list is not a stored playlist.
     */
    private void setSongInAutoPlaylistMenu(ViewHolder itemHolder, final int position) {
        itemHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_add_to_queue:
                                addToQueue(songArrayList.get(position));
                                break;
                            case R.id.menu_share:
                                share(songArrayList.get(position));
                                break;
                            case R.id.menu_edit_tags:
                                editTags(songArrayList.get(position));
                                break;
                            case R.id.menu_play_next:
                                playNext(songArrayList.get(position));
                                break;
                            case R.id.menu_add_to_playlist:
                                addSongToPlaylist(songArrayList.get(position));
                                break;
                            case R.id.menu_go_to_album:
                                gotoAlbum(songArrayList.get(position));
                                break;
                            case R.id.menu_go_to_artist:
                                gotoArtist(songArrayList.get(position));
                                break;
                            case R.id.menu_set_as_ringtone:
                                SongUtils.setAsRingtone(context, songArrayList.get(position));
                                break;
                            case R.id.menu_delete_song:
                                deleteSong(songArrayList.get(position), position);
                                break;
                        }
                        return false;
                    }
                });
                menu.inflate(R.menu.song_in_auto_playlist_menu);
                menu.show();
            }
        });
    }

    /**
     * If the ids differ from the stored queue, for example after a reorder, the whole list is
     * saved and list_change_key is set. Either way song_index_key carries the tapped index into
     * this list.
     */
    private void songClick(int position) {
        Bundle b = new Bundle();
        long[] oldSongId = Preferences.getInstance().loadCurrentSongIdArray(context);
        if (!Arrays.equals(songIds, oldSongId)) {
            Preferences.getInstance().storeCurrentList(context, songArrayList);
            b.putBoolean("list_change_key", true);
        }
        b.putInt("song_index_key", position);
        // Before a controller is attached to the Activity this returns null and the tap is
        // ignored.
        if (MediaControllerCompat.getMediaController((android.app.Activity) context) != null) {
            MediaControllerCompat.getMediaController((android.app.Activity) context).sendCommand("command_song_selected", b, null);
        }
    }

    /**
     * The adapter list only changes inside the confirm callback. The position is the one captured
     * when the menu was bound.
     */
    private void deleteSong(final Song song, final int position) {
        DialogManager.showDeleteSongDialog(context, song, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                songArrayList.remove(position);
                songIds = MusicPlayerUtils.getAllSongId(songArrayList);
                notifyItemRemoved(position);
                // Rebinds the rows after the removed one so their saved indexes and menu listeners
                // shift down. For example, removing index 2 of 6 leaves 5 rows and rebinds 3 rows
                // starting at 2.
                notifyItemRangeChanged(position, getItemCount() - position);
                SongUtils.deleteSong(context, song);
                // let the playback service drop the deleted song
                Bundle b = new Bundle();
                b.putLong("song_id_key", song.getSongId());
                if (MediaControllerCompat.getMediaController((Activity) context) != null) {
                    MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_delete_song", b, null);
                }

                // Tells other screens to reload their lists, since the file itself was deleted.
                GlobalVariable.isShouldRefreshAllList = true;
            }
        });
    }

    private void addSongToPlaylist(final Song song) {
        // Only the first entry matching this playlist is removed, so the song can't be offered
        // back to the playlist it is already in.
        final ArrayList<Playlist> playlistArrayList = ListHelper.getInstance().getPlayList(context, true);
        if (playlistArrayList != null && playlistArrayList.size() > 0) {
            for (int i = 0; i < playlistArrayList.size(); i++) {
                if (playlistArrayList.get(i).getPlaylistId() == playlistId) {
                    playlistArrayList.remove(i);
                    break;
                }
            }
        }

        // first entry opens the "create new playlist" dialog
        playlistArrayList.add(0, new Playlist(-101, context.getString(R.string.dg_create_new_playlist_item), 0));

        // Index 0 is the placeholder (id -101) added above, so positions from 1 on line up
        // directly with real playlists in playlistArrayList.
        DialogManager.showAddSongToPlaylistDialog(context, playlistArrayList, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    DialogManager.showAddNewPlaylistDialog(context, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            PlaylistUtils.addNewPlaylist(context, input.toString());
                            GlobalVariable.isShouldRefreshPlaylist = true;
                        }
                    });
                } else {
                    // Indexes the same list shown in the dialog, placeholder included, so no
                    // offset is needed.
                    PlaylistUtils.addSongToPlaylist(context, song.getSongId(), playlistArrayList.get(position).getPlaylistId());
                    GlobalVariable.isShouldRefreshPlaylist = true;
                }
            }
        });
    }

    private void addToQueue(Song song) {
        // The song is sent whole as Gson JSON under song_object_key, not just its id.
        Gson gson = new Gson();
        String json = gson.toJson(song);
        Bundle b = new Bundle();
        b.putString("song_object_key", json);
        if (MediaControllerCompat.getMediaController((android.app.Activity) context) != null) {
            MediaControllerCompat.getMediaController((android.app.Activity) context).sendCommand("command_add_to_queue", b, null);
        }
    }

    /**
     * Same payload as addToQueue; only the command name differs.
     */
    private void playNext(Song song) {
        Gson gson = new Gson();
        String json = gson.toJson(song);
        Bundle b = new Bundle();
        b.putString("song_object_key", json);
        if (MediaControllerCompat.getMediaController((android.app.Activity) context) != null) {
            MediaControllerCompat.getMediaController((android.app.Activity) context).sendCommand("command_play_next", b, null);
        }
    }

    /**
     * Unlike deleteSong there is no confirmation. The row disappears at once, then the playlist
     * entry is removed and playlist screens are flagged to refresh.
     */
    private void removeSongFromPlaylist(Song song, int position) {
        songArrayList.remove(position);
        songIds = MusicPlayerUtils.getAllSongId(songArrayList);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);

        PlaylistUtils.deleteSongFromPlaylist(context, song.getSongId(), playlistId);
        GlobalVariable.isShouldRefreshPlaylist = true;
    }

    /**
     * The tag editor gets the file path, not the song id.
     */
    private void editTags(Song song) {
        Intent intent = new Intent(context, SongTagEditorActivity.class);
        intent.putExtra("song_path_key", song.getPath());
        context.startActivity(intent);
    }

    /**
     * Both the id and the name are passed, so the album screen can show its title without looking
     * it up.
     */
    private void gotoAlbum(Song song) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("album_id_key", song.getAlbumId());
        intent.putExtra("album_name_key", song.getAlbumName());
        context.startActivity(intent);
    }

    /**
     * Both the id and the name are passed, in the same way as gotoAlbum.
     */
    private void gotoArtist(Song song) {
        Intent intent = new Intent(context, ArtistDetailActivity.class);
        intent.putExtra("artist_id_key", song.getArtistId());
        intent.putExtra("artist_name_key", song.getArtistName());
        context.startActivity(intent);
    }

    /**
     * Shares the file through a plain file Uri. Any exception from building the intent or starting
     * the chooser is printed and dropped, so the tap then does nothing.
     */
    private void share(Song song) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(song.getPath())));
            context.startActivity(Intent.createChooser(share, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives short names for the DraggableItemConstants flags tested in onBindViewHolder.
     */
    private interface Draggable extends DraggableItemConstants {
    }
}
