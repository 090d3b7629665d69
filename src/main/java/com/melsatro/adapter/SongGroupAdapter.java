/*
 * Each row is bound from itemArrayList through the subclass's name and count accessors. A tap on a
 * row goes to onItemClick, and the row's menu routes its four actions two ways. Play and add to
 * playlist fetch the group's songs here through getSongs, while play next and add to queue send
 * only a key in a media controller command. The context is cast to Activity to reach the media
 * controller and to MainActivity to refresh the playlist tab.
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

/**
 * Lists groups of songs (GenresAdapter, FolderAdapter) with their song counts and a play / play
 * next / add to queue / add to playlist menu on each row. The context must be a MainActivity. A
 * subclass names each item, its count and its songs, and the extra by which MusicService finds
 * them.
 */
public abstract class SongGroupAdapter<T> extends RecyclerView.Adapter<SongGroupAdapter<T>.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Subclasses read this in getSongs; it also supplies typefaces, strings and dialogs.
     */
    protected Context context;
    private ArrayList<T> itemArrayList;

    SongGroupAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        // The list is kept by reference, not copied, so it stays the caller's own list until
        // setFilter replaces it.
        itemArrayList = items;
    }

    abstract String getName(T item);

    abstract int getCount(T item);

    abstract ArrayList<Song> getSongs(T item);

    /**
     * Puts the extra that MusicService's list commands read for this kind of list.
     */
    abstract void putListKey(Bundle b, T item);

    abstract void onItemClick(T item);

    /**
     * Refills the list the adapter holds; the caller sends the change notification.
     */
    public void swap(ArrayList<T> data) {
        // Because the list is cleared first, data must be a different list from the one held here,
        // or addAll would copy an empty list.
        itemArrayList.clear();
        itemArrayList.addAll(data);
    }

    public void setFilter(ArrayList<T> newList) {
        // A fresh list, so the filtered rows share nothing with newList or with the list given to
        // the constructor.
        itemArrayList = new ArrayList<>();
        itemArrayList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemArrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(itemArrayList.get(position));
        // The menu listener captures this bind's position; when the row is rebound, it gets a new
        // listener with the new position.
        setItemMenu(holder, position);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        String name = getName(itemArrayList.get(position));
        // The fast-scroll bubble shows the first character of the name: "Rock" gives "R", and an
        // empty name gives an empty section.
        return name.length() == 0 ? "" : Character.toString(name.charAt(0));
    }

    private void setItemMenu(ViewHolder itemHolder, final int position) {
        itemHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_play:
                                play(position);
                                break;
                            case R.id.menu_play_next:
                                sendListCommand("command_add_list_to_play_next", position);
                                break;
                            case R.id.menu_add_to_queue:
                                sendListCommand("command_add_list_to_queue", position);
                                break;
                            case R.id.menu_add_to_playlist:
                                addToPlaylist(position);
                                break;
                        }
                        return false;
                    }
                });
                // The same four actions as the auto playlist's menu.
                menu.inflate(R.menu.playlist_auto_menu);
                menu.show();
            }
        });
    }

    private void play(int position) {
        // Songs are looked up only when Play is chosen, not when the row is bound.
        ArrayList<Song> songArrayList = getSongs(itemArrayList.get(position));
        // A null or empty group leaves the current list and playback untouched.
        if (songArrayList == null || songArrayList.size() == 0) {
            return;
        }
        // The group becomes the stored current list before the command is sent, and the bundle
        // flags a list change and selects index 0, the group's first song.
        Preferences.getInstance().storeCurrentList(context, songArrayList);
        Bundle b = new Bundle();
        b.putBoolean("list_change_key", true);
        b.putInt("song_index_key", 0);
        // When the activity has no media controller, the command is skipped without notice.
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand("command_song_selected", b, null);
        }
    }

    /**
     * Only the list's key and the subclass's simple name are sent; MusicService looks the songs up.
     */
    private void sendListCommand(String command, int position) {
        Bundle b = new Bundle();
        // For a GenresAdapter this is "GenresAdapter", sent together with the genre id that
        // putListKey adds.
        b.putString("list_type_key", getClass().getSimpleName());
        putListKey(b, itemArrayList.get(position));
        if (MediaControllerCompat.getMediaController((Activity) context) != null) {
            MediaControllerCompat.getMediaController((Activity) context).sendCommand(command, b, null);
        }
    }

    private void addToPlaylist(final int itemPosition) {
        final ArrayList<Playlist> playlistArrayList = ListHelper.getInstance().getPlayList(context, true);
        // Index 0 is the "create new playlist" entry, so dialog positions index this list.
        playlistArrayList.add(0, new Playlist(-101L, context.getString(R.string.dg_create_new_playlist_item), 0));
        DialogManager.showAddSongToPlaylistDialog(context, playlistArrayList, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int playlistPosition, CharSequence text) {
                // Position 0 only creates a playlist with the typed name; the group's songs are
                // not added to it.
                if (playlistPosition == 0) {
                    DialogManager.showAddNewPlaylistDialog(context, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            PlaylistUtils.addNewPlaylist(context, input.toString());
                            updatePlaylistTab();
                        }
                    });
                } else {
                    // Songs are fetched after the choice and added one call per song: for 12
                    // songs, 12 addSongToPlaylist calls, then one tab refresh.
                    ArrayList<Song> songArrayList = getSongs(itemArrayList.get(itemPosition));
                    if (songArrayList == null || songArrayList.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < songArrayList.size(); i++) {
                        PlaylistUtils.addSongToPlaylist(context, songArrayList.get(i).getSongId(), playlistArrayList.get(playlistPosition).getPlaylistId());
                    }
                    updatePlaylistTab();
                }
            }
        });
    }

    private void updatePlaylistTab() {
        // Requires the context to be a MainActivity holding a TabFragment tagged with its simple
        // name; otherwise the cast or the null fragment throws.
        TabFragment tabFragment = (TabFragment) ((MainActivity) context).getSupportFragmentManager()
                .findFragmentByTag(TabFragment.class.getSimpleName());
        tabFragment.updatePlaylist();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textTitle;
        private TextView textSubtitle;
        private ImageView imgMenu;
        /**
         * The item last bound, kept so a tap on the row reports the item currently shown rather
         * than a stale position.
         */
        private T item;

        ViewHolder(View itemView) {
            super(itemView);
            // The whole row reports taps; the menu icon gets its own listener in setItemMenu.
            itemView.setOnClickListener(this);
            textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textSubtitle = (TextView) itemView.findViewById(R.id.textSubtitle);
            imgMenu = (ImageView) itemView.findViewById(R.id.imgMenu);
            textTitle.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
            textSubtitle.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
        }

        void setData(T item) {
            this.item = item;
            textTitle.setText(getName(item));
            int count = getCount(item);
            // getQuantityString picks the plural form from the first count and formats the second
            // in, so 1 gives the singular string and 5 the plural one.
            textSubtitle.setText(context.getResources().getQuantityString(R.plurals.numberOfSongs, count, count));
        }

        @Override
        public void onClick(View v) {
            onItemClick(item);
        }
    }
}
