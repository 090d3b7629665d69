/*
 * Shows the device's playlists as rows in a fast-scrolling RecyclerView, each with a title, a
 * pluralised song count and an overflow menu. Binding picks one of two popup menus by playlist id,
 * and each menu action reads the playlist at the row's bound position. Playback actions are sent
 * as commands through the hosting Activity's media controller. Edits go through PlaylistUtils and
 * DialogManager, then update the adapter's list and notify the RecyclerView.
 */
package com.melsatro.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.dialog.DialogManager;
import com.melsatro.fragment.TabFragment;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.PlaylistUtils;
import com.melsatro.utils.TypeFaceProvider;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import static com.melsatro.Constant.RECENTLY_ADDED_PLAYLIST_ID;

/**
 * Also supplies fast-scroll section labels, taken from each playlist name's first character.
 */
public class PlaylistAdapter extends
        RecyclerView.Adapter<PlaylistAdapter.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Used for resources, typefaces, dialogs and popups, and cast to Activity or MainActivity by
     * the playback and add-to-playlist actions, so it must be the hosting activity.
     */
    private Context context;
    /**
     * Backing list for every position-based lookup; menu actions index into it with the position
     * captured at bind time.
     */
    private ArrayList<Playlist> playlistArrayList;
    /**
     * May be null; row taps are then ignored.
     */
    private ItemListener mListener;

    /**
     * Keeps the caller's list reference rather than a copy, so swap later mutates that same list.
     */
    public PlaylistAdapter(Context context, ArrayList<Playlist> items, ItemListener listener) {
        this.context = context;
        playlistArrayList = items;
        mListener = listener;
    }

    /**
     * Replaces contents in place without notifying the RecyclerView, so the caller must trigger
     * the refresh.
     */
    public void swap(ArrayList<Playlist> data){
        playlistArrayList.clear();
        playlistArrayList.addAll(data);
    }

    /**
     * Unlike swap, points the adapter at a fresh list, leaving the previously held list untouched,
     * and redraws all rows.
     */
    public void setFilter(ArrayList<Playlist> newList){
        playlistArrayList = new ArrayList<>();
        playlistArrayList.addAll(newList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return playlistArrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach=false gives the row the parent's layout params while
        // leaving attachment to the RecyclerView.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int position) {
        // Rebinding reinstalls the menu listener as well, so the captured position is refreshed
        // whenever a row is rebound.
        holder.setData(playlistArrayList.get(position));
        // Auto playlists have id -1 and get a reduced menu
        if (playlistArrayList.get(position).getPlaylistId() == RECENTLY_ADDED_PLAYLIST_ID){
            setAutoPlaylistMenu(holder,position);
        } else {
            setPlaylistMenu(holder,position);
        }
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        String sectionName = "";
        // An empty name yields an empty section label; otherwise a name such as "Rock" yields "R".
        if (playlistArrayList.get(position).getPlaylistName().length() != 0) {
            Character playlistFirstChar = playlistArrayList.get(position).getPlaylistName().charAt(0);
            sectionName = Character.toString(playlistFirstChar);
        }
        return sectionName;
    }

    /**
     * Inner class so it can reach the adapter's context and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Playlist playlist;
        TextView textPlaylist;
        TextView textNumSong;
        ImageView imgMenu;

        ViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable; the overflow icon gets its own listener at bind time.
            itemView.setOnClickListener(this);
            textPlaylist = (TextView) itemView.findViewById(R.id.textTitle);
            textNumSong = (TextView) itemView.findViewById(R.id.textSubtitle);
            imgMenu = (ImageView) itemView.findViewById(R.id.imgMenu);
            // Both text views use the same typeface, fetched by name when each holder is created.
            textPlaylist.setTypeface(TypeFaceProvider.getTypeFace(context,"Roboto-Regular"));
            textNumSong.setTypeface(TypeFaceProvider.getTypeFace(context,"Roboto-Regular"));
        }

        /**
         * Keeps the bound playlist so a later tap reports the playlist currently shown in this
         * row.
         */
        void setData(Playlist item) {
            playlist = item;
            int count = item.getCount();
            // The count is passed twice: once to pick the plural form, once as the format
            // argument, e.g. 1 gives the singular string and 3 the plural one with 3 filled in.
            String songsFound = context.getResources().getQuantityString(R.plurals.numberOfSongs, count, count);
            textNumSong.setText(songsFound);
            textPlaylist.setText(item.getPlaylistName());
        }

        @Override
        public void onClick(View v) {
            // Without a listener the tap is ignored.
            if (mListener!=null){
                mListener.onPlaylistClick(playlist);
            }
        }
    }

    /**
     * Full menu for user playlists: the four playback and copy actions plus delete and rename.
     */
    private void setPlaylistMenu(ViewHolder itemHolder, final int position){
        itemHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case delegates to a helper that looks the playlist up again by
                        // position in the current backing list.
                        switch (item.getItemId()) {
                            case R.id.menu_add_to_playlist:
                                addToPlaylist(position);
                                break;
                            case R.id.menu_add_to_queue:
                                addSongListToQueue(position);
                                break;
                            case R.id.menu_play_next:
                                addSongListToPlayNext(position);
                                break;
                            case R.id.menu_play:
                                play(position);
                                break;
                            case R.id.menu_delete_playlist:
                                // Delete and rename receive the Playlist object itself, so their
                                // dialog callbacks act on that object even if the list changes
                                // meanwhile.
                                deletePlaylist(playlistArrayList.get(position), position);
                                break;
                            case R.id.menu_rename_playlist:
                                renamePlaylist(playlistArrayList.get(position), position);
                                break;
                        }
                        return false;
                    }
                });
                // Inflated only when the icon is tapped, so a new popup is built for every tap.
                menu.inflate(R.menu.playlist_menu);
                menu.show();
            }
        });

    }

    /**
     * Reduced menu for the auto playlist: same handlers, but no delete or rename entries.
     */
    private void setAutoPlaylistMenu(ViewHolder itemHolder, final int position) {
        itemHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_add_to_playlist:
                                addToPlaylist(position);
                                break;
                            case R.id.menu_add_to_queue:
                                addSongListToQueue(position);
                                break;
                            case R.id.menu_play_next:
                                addSongListToPlayNext(position);
                                break;
                            case R.id.menu_play:
                                play(position);
                                break;
                        }
                        return false;
                    }
                });
                // A separate menu resource, so delete and rename items never appear here.
                menu.inflate(R.menu.playlist_auto_menu);
                menu.show();
            }
        });
    }

    /**
     * Runs only when the user confirms input in the rename dialog.
     */
    private void renamePlaylist(final Playlist playlist, final int position) {
        DialogManager.showRenamePlaylistDialog(context, playlist, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                // Renames the stored playlist first, then mirrors the new name on the in-memory
                // model so the redraw shows it without reloading.
                PlaylistUtils.renamePlaylist(context, input.toString(), playlist.getPlaylistId());
                playlist.setPlaylistName(input.toString());
                // Only this row is redrawn.
                notifyItemChanged(position);
            }
        });
    }


    /**
     * Nothing is removed until the dialog button callback fires.
     */
    private void deletePlaylist(final Playlist playlist, final int position) {
        DialogManager.showDeletePlaylistDialog(context, playlist, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                PlaylistUtils.deletePlaylist(context, playlist.getPlaylistId());
                // Removes by index, so the adapter list must still line up with the position
                // captured at bind time.
                playlistArrayList.remove(position);
                notifyItemRemoved(position);
                // Rebinds every row after the removed one so their menus capture their new
                // positions; e.g. with 5 rows, deleting position 1 leaves 4 and rebinds positions
                // 1 through 3.
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        });
    }

    /**
     * Starts playback of the whole playlist from its first song.
     */
    private void play(int position){
        long id = playlistArrayList.get(position).getPlaylistId();
        ArrayList<Song> songArrayList = ListHelper.getInstance().getSongInPlaylist(context, id);
        // An empty or missing song list returns early, leaving the stored current list and
        // playback untouched.
        if (songArrayList == null || songArrayList.size() == 0) {
            return;
        }
        // The song list is stored before the command is sent; the command itself carries only the
        // change flag and start index.
        Preferences.getInstance().storeCurrentList(context,songArrayList);
        Bundle b = new Bundle();
        // The flag marks a new current list, and index 0 starts at its first song.
        b.putBoolean("list_change_key",true);
        b.putInt("song_index_key",0);
        // The context must be an Activity; with no media controller set yet, nothing is sent.
        if (MediaControllerCompat.getMediaController((Activity)context) != null) {
            MediaControllerCompat.getMediaController((Activity)context).sendCommand("command_song_selected",b,null);
        }
    }

    /**
     * Sends only the list type and playlist id; the media side resolves the songs itself.
     */
    private void addSongListToPlayNext(int position){
        Bundle b = new Bundle();
        // The class's simple name identifies the kind of list the id belongs to.
        b.putString("list_type_key",PlaylistAdapter.class.getSimpleName());
        b.putLong("playlist_id_key",playlistArrayList.get(position).getPlaylistId());
        if (MediaControllerCompat.getMediaController((Activity)context) != null) {
            MediaControllerCompat.getMediaController((Activity)context).sendCommand("command_add_list_to_play_next",b,null);
        }
    }

    /**
     * Same payload as play-next, differing only in the command name.
     */
    private void addSongListToQueue(int position){
        Bundle b = new Bundle();
        b.putString("list_type_key",PlaylistAdapter.class.getSimpleName());
        b.putLong("playlist_id_key",playlistArrayList.get(position).getPlaylistId());
        if (MediaControllerCompat.getMediaController((Activity)context) != null) {
            MediaControllerCompat.getMediaController((Activity)context).sendCommand("command_add_list_to_queue",b,null);
        }
    }

    /**
     * Copies every song of the row's playlist into a playlist the user picks in a dialog.
     */
    private void addToPlaylist(final int position){
        final ArrayList<Playlist> playlistArrayListDialog = ListHelper.getInstance().getPlayList(context,true);
        // Leave the source playlist out of the selectable targets
        if (playlistArrayListDialog != null && playlistArrayListDialog.size() > 0) {
            // Stops at the first match, so the index shift caused by remove never skips an
            // element.
            for (int i=0;i < playlistArrayListDialog.size(); i++) {
                if (playlistArrayListDialog.get(i).getPlaylistId() == playlistArrayList.get(position).getPlaylistId()) {
                    playlistArrayListDialog.remove(i);
                    break;
                }
            }
        }

        // Dialog positions refer to the filtered list, which is why the callback indexes
        // playlistArrayListDialog rather than the adapter list.
        DialogManager.showAddSongToPlaylistDialog(context, playlistArrayListDialog, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int playlistPosition, CharSequence text) {
                // Songs are fetched when a target is chosen, not when the dialog opens; an empty
                // source adds nothing and skips the tab refresh.
                long id = playlistArrayList.get(position).getPlaylistId();
                ArrayList<Song> songArrayList = ListHelper.getInstance().getSongInPlaylist(context,id);
                if (songArrayList == null || songArrayList.size() == 0){
                    return;
                }
                for (int i=0;i<songArrayList.size();i++) {
                    Song song = songArrayList.get(i);
                    // One insert per song.
                    PlaylistUtils.addSongToPlaylist(context,song.getSongId(),playlistArrayListDialog.get(playlistPosition).getPlaylistId());
                }
                // Assumes the context is MainActivity and that a TabFragment is registered under
                // its simple class name, so the tab's playlist view picks up the new counts.
                android.support.v4.app.FragmentManager fragmentManager = ((MainActivity)context).getSupportFragmentManager();
                TabFragment tabFragment = (TabFragment)fragmentManager.findFragmentByTag(TabFragment.class.getSimpleName());
                tabFragment.updatePlaylist();
            }
        });
    }


    /**
     * Callback for row taps; receives the Playlist bound to the tapped row.
     */
    public interface ItemListener {
        void onPlaylistClick(Playlist playlist);
    }

}
