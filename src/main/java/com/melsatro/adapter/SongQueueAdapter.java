/*
 * A RecyclerView adapter that shows the playback queue, lets the user drag rows to reorder it, and
 * gives each row a popup menu for delete, add to playlist, remove from queue, ringtone and share.
 * The song list passed to the constructor is changed in place by moves and removals, and the saved
 * current-song index in Preferences is moved to match. After each change the same event is sent as
 * a custom command to the hosting Activity's MediaController, so the context must be an Activity.
 * Fast scrolling shows the first character of each title as the section label.
 */
package com.melsatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.DrawableUtils;
import com.melsatro.utils.PlaylistUtils;
import com.melsatro.utils.SongUtils;
import com.melsatro.utils.TypeFaceProvider;
import com.melsatro.utils.Utils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the drag library's adapter contract and the fast-scroll section contract alongside
 * the normal RecyclerView adapter.
 */
public class SongQueueAdapter extends RecyclerView.Adapter<SongQueueAdapter.ViewHolder>
        implements DraggableItemAdapter<SongQueueAdapter.ViewHolder>, FastScrollRecyclerView.SectionedAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so reorders and removals here also change the caller's list.
     */
    private ArrayList<Song> songArrayList;

    public SongQueueAdapter(Context context, ArrayList<Song> songArrayList) {
        // Row ids come from each song's stable id, so the drag library can follow a row while
        // positions shift during a move.
        setHasStableIds(true);
        this.context = context;
        this.songArrayList = songArrayList;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty queue rather than failing.
        return songArrayList == null ? 0 : songArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return songArrayList.get(position).getStableId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_queue, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongQueueAdapter.ViewHolder holder, int position) {
        holder.setData(songArrayList.get(position), position);
        setSongMenu(holder, position);

        // These flags are kept by the drag library on each holder and describe the row's current
        // drag state.
        final int dragState = holder.getDragStateFlags();

        // The background is swapped only when the library marks the drag state as changed, so an
        // ordinary rebind leaves the current background in place.
        if ((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId = 0;

            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.queue_list_dragging_active_state;

                // need to clear drawable state here to get correct appearance of the dragging item.
                DrawableUtils.clearState(holder.container.getForeground());
            } else {
                bgResId = R.drawable.queue_list_normal_state;
            }

            // Setting the background in both branches matters because holders are recycled, and a
            // row that was once dragged would otherwise keep the active look.
            holder.container.setBackgroundResource(bgResId);
        }
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        String indexString = "";
        if (songArrayList.get(position).getTitle().length() == 0) {
            indexString = "";
        } else {
            Character ch = songArrayList.get(position).getTitle().charAt(0);
            indexString = Character.toString(ch);
        }
        return indexString;
    }

    /**
     * Each holder keeps its bound position so that a tap can tell the media session which queue
     * index was chosen.
     */
    class ViewHolder extends AbstractDraggableItemViewHolder implements View.OnClickListener {
        private int position;
        private TextView textSongTitle, textArtist;
        private ImageView dragView, imgMenu;
        private FrameLayout container;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textSongTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textArtist = (TextView) itemView.findViewById(R.id.textSubtitle);
            dragView = (ImageView) itemView.findViewById(R.id.dragView);
            imgMenu = (ImageView) itemView.findViewById(R.id.imgMenu);
            container = (FrameLayout) itemView.findViewById(R.id.container);
            textSongTitle.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
            textArtist.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
        }

        /**
         * A row is tinted with the accent color only if it is the saved current index and the
         * saved state is playing. Every other row is reset to the theme's primary and secondary
         * text colors, and the reset is needed because recycled holders may still carry the accent
         * tint.
         */
        void setData(Song item, int position) {
            this.position = position;
            textSongTitle.setText(item.getTitle());
            textArtist.setText(item.getArtistName());
            int currentState = Preferences.getInstance().loadState(context);
            if (position == Preferences.getInstance().loadSongIndex(context)) {
                if (currentState == PlaybackStateCompat.STATE_PLAYING) {
                    textSongTitle.setTextColor(Utils.getThemeColor(context, R.attr.colorAccent));
                    textArtist.setTextColor(Utils.getThemeColor(context, R.attr.colorAccent));
                } else {
                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = context.getTheme();
                    theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
                    // The attribute resolved from the theme is then read through
                    // obtainStyledAttributes to get the actual color value. If the color can't be
                    // read, the default of -1 is used.
                    final TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{
                            android.R.attr.textColorPrimary
                    });
                    int primaryColor = arr.getColor(0, -1);
                    textSongTitle.setTextColor(primaryColor);

                    theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
                    final TypedArray secondaryArray = context.obtainStyledAttributes(typedValue.data, new int[]{
                            android.R.attr.textColorSecondary
                    });
                    int secondaryColor = secondaryArray.getColor(0, -1);
                    textArtist.setTextColor(secondaryColor);
                    // Both typed arrays are recycled after their colors have been read, because
                    // they come from a shared pool.
                    arr.recycle();
                    secondaryArray.recycle();
                }
            } else {
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = context.getTheme();
                theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
                final TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{
                        android.R.attr.textColorPrimary
                });
                int primaryColor = arr.getColor(0, -1);
                textSongTitle.setTextColor(primaryColor);

                theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
                final TypedArray secondaryArray = context.obtainStyledAttributes(typedValue.data, new int[]{
                        android.R.attr.textColorSecondary
                });
                int secondaryColor = secondaryArray.getColor(0, -1);
                textArtist.setTextColor(secondaryColor);
                arr.recycle();
                secondaryArray.recycle();
            }
        }

        @Override
        public void onClick(View v) {
            songClick(position);
        }
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        Song movedItem = songArrayList.remove(fromPosition);

        songArrayList.add(toPosition, movedItem);

        int currentSongIndex = Preferences.getInstance().loadSongIndex(context);
        // Worked cases with the current index at 3: moving 3 to 0 stores 0; moving 5 to 1 pushes
        // the current song down and stores 4; moving 1 to 4 pulls it up and stores 2; moving 5 to
        // 7 leaves the index unchanged.
        if (fromPosition == currentSongIndex) {
            Preferences.getInstance().storeSongIndex(context, toPosition);
            Log.d(getClass().getSimpleName(), "fromPosition = currentSongIndex");
        } else if (fromPosition > currentSongIndex && toPosition <= currentSongIndex) {
            Preferences.getInstance().storeSongIndex(context, currentSongIndex + 1);
            Log.d(getClass().getSimpleName(), "fromPosition > currentSongIndex && toPosition <= currentSongIndex");
        } else if (fromPosition < currentSongIndex && toPosition >= currentSongIndex) {
            Preferences.getInstance().storeSongIndex(context, currentSongIndex - 1);
            Log.d(getClass().getSimpleName(), "fromPosition < currentSongIndex && toPosition >= currentSongIndex");
        }
        notifyItemMoved(fromPosition, toPosition);
        // The media session receives both positions, so it can reorder its own queue the same way.
        Bundle b = new Bundle();
        b.putInt("move_from_position_key", fromPosition);
        b.putInt("move_to_position_key", toPosition);
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_move_song", b, null);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        View dragHandle = holder.dragView;

        final int handleWidth = dragHandle.getWidth();
        final int handleHeight = dragHandle.getHeight();
        final int handleLeft = dragHandle.getLeft();
        final int handleTop = dragHandle.getTop();
        return (x >= handleLeft && x < handleLeft + handleWidth && y >= handleTop && y < handleTop + handleHeight);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // No range is returned, so a row can be dragged anywhere in the list.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    /**
     * An empty private interface that inherits the library's drag constants, so they can be
     * written here as Draggable.STATE_FLAG_….
     */
    private interface Draggable extends DraggableItemConstants {

    }

    /**
     * The position is captured when the row is bound. This is one reason removals below also
     * notify a range change: later rows must rebind so their menus point at the new positions.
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
                            case R.id.menu_delete_song:
                                deleteSong(songArrayList.get(position), position);
                                break;
                            case R.id.menu_add_to_playlist:
                                addSongToPlaylist(songArrayList.get(position));
                                break;
                            case R.id.menu_remove_from_queue:
                                removeFromQueue(position);
                                break;
                            case R.id.menu_set_as_ringtone:
                                SongUtils.setAsRingtone(context, songArrayList.get(position));
                                break;
                            case R.id.menu_share:
                                share(songArrayList.get(position));
                                break;
                        }

                        // Returning false reports the click as not consumed, after whatever action
                        // was chosen has already run.
                        return false;
                    }
                });

                menu.inflate(R.menu.song_queue_menu);
                menu.show();
            }
        });
    }

    private void songClick(int position) {
        Bundle b = new Bundle();
        b.putInt("song_index_key", position);
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_song_selected", b, null);
        }
    }

    private void deleteSong(final Song song, final int position) {
        // Nothing changes until the delete dialog's callback runs. Then the song is removed from
        // the queue and deleted through SongUtils, and the saved index is lowered if the removed
        // row was at or before it.
        DialogManager.showDeleteSongDialog(context, song, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                songArrayList.remove(position);
                SongUtils.deleteSong(context, song);
                int activeSongIndex = Preferences.getInstance().loadSongIndex(context);
                if (position == activeSongIndex) {
                    Preferences.getInstance().storeSongIndex(context, activeSongIndex - 1);
                } else if (position < activeSongIndex) {
                    Preferences.getInstance().storeSongIndex(context, activeSongIndex - 1);
                }
                notifyItemRemoved(position);
                // After a removal, every following row has moved up by one, so all of them are
                // rebound to refresh their cached positions and menu listeners.
                notifyItemRangeChanged(position, getItemCount() - position);
                Bundle b = new Bundle();
                b.putLong("song_id_key", song.getSongId());
                if (MediaControllerCompat.getMediaController((Activity) context) != null) {
                    MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_delete_song", b, null);
                }
                // Sets a global flag so that other song lists reload on their next check.
                GlobalVariable.isShouldRefreshAllList = true;
            }
        });
    }

    private void addSongToPlaylist(final Song song) {
        // A dialog entry is put at index 0 of the fetched playlists, so a dialog position maps
        // straight to an index in this list.
        final ArrayList<Playlist> playlistArrayList = ListHelper.getInstance().getPlayList(context, true);
        playlistArrayList.add(0, new Playlist(-101L, context.getString(R.string.dg_create_new_playlist_item), 0));
        DialogManager.showAddSongToPlaylistDialog(context, playlistArrayList, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Choosing position 0 opens a name dialog and creates a playlist from the text
                // entered. Any other position adds the song to the playlist at that index.
                if (position == 0) {
                    DialogManager.showAddNewPlaylistDialog(context, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            PlaylistUtils.addNewPlaylist(context, input.toString());
                            GlobalVariable.isShouldRefreshPlaylist = true;
                        }
                    });
                } else {
                    PlaylistUtils.addSongToPlaylist(context, song.getSongId(), playlistArrayList.get(position).getPlaylistId());
                    GlobalVariable.isShouldRefreshPlaylist = true;
                }
            }
        });
    }

    /**
     * Removes the song only from the queue and not from storage, then adjusts the saved index as
     * in delete. For example, with the active index at 3, removing 1 or 3 stores 2, while removing
     * 5 leaves it as it is. With the active index at 0, removing 0 stores -1.
     */
    private void removeFromQueue(int position) {
        songArrayList.remove(position);
        int activeSongIndex = Preferences.getInstance().loadSongIndex(context);
        if (position == activeSongIndex) {
            Preferences.getInstance().storeSongIndex(context, activeSongIndex - 1);
        } else if (position < activeSongIndex) {
            Preferences.getInstance().storeSongIndex(context, activeSongIndex - 1);
        }
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
        Bundle b = new Bundle();
        // The removed position, not a song id, is sent, so the media session removes the entry at
        // the same index.
        b.putInt("song_index_key", position);
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_remove_from_queue", b, null);
        }
    }

    /**
     * Adds every queued song to the given playlist in queue order. A null or empty queue returns
     * early without setting the refresh flag.
     */
    public void saveAllSongToPlaylist(long playlistId) {
        if (songArrayList == null || songArrayList.size() == 0) {
            return;
        } else {
            for (int i = 0; i < songArrayList.size(); i++) {
                Song song = songArrayList.get(i);
                PlaylistUtils.addSongToPlaylist(context, song.getSongId(), playlistId);
            }
            GlobalVariable.isShouldRefreshPlaylist = true;
        }
    }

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
}
