package com.melsatro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.helper.ThemeHelper;
import com.melsatro.preferences.TabPreferences;
import com.melsatro.utils.DrawableUtils;
import com.melsatro.utils.TypeFaceProvider;

import java.util.ArrayList;

import static com.melsatro.Constant.TRACK_ID;
import static com.melsatro.Constant.ALBUM_ID;
import static com.melsatro.Constant.ARTIST_ID;
import static com.melsatro.Constant.GENRE_ID;
import static com.melsatro.Constant.PLAYLIST_ID;
import static com.melsatro.Constant.FOLDER_ID;

/**
 * Screen for reordering tabs by drag and switching each tab on or off. Every change is written
 * straight to TabPreferences, with no separate save step.
 */
public class RearrangeTabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rearrange_tab);

        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        // Set theme image for background
        ThemeHelper.setTheme(this, imgBackgroundTheme);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerViewDragDropManager dragMgr = new RecyclerViewDragDropManager();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView must get the adapter wrapped by the drag manager, not the raw adapter,
        // or dragging never starts.
        recyclerView.setAdapter(dragMgr.createWrappedAdapter(new RearrangeTabAdapter(this)));

        // Attach RecyclerView to RecyclerViewDragDropManager
        dragMgr.attachRecyclerView(recyclerView);
    }

    private static class TabItem {
        private int id;
        private String tabName;

        public TabItem(int id, String tabName) {
            this.id = id;
            this.tabName = tabName;
        }

        public int getId() {
            return id;
        }

        public String getTabName() {
            return tabName;
        }
    }

    /**
     * Holds exactly six tabs. Each item's id is its fixed tab kind, TRACK_ID to FOLDER_ID. Its
     * place in tabList is its saved display position.
     */
    static class RearrangeTabAdapter extends RecyclerView.Adapter<RearrangeTabAdapter.ViewHolder> implements DraggableItemAdapter<RearrangeTabAdapter.ViewHolder> {
        private Context context;
        private ArrayList<TabItem> tabList;
        private static final int TAB_SIZE = 6;

        public RearrangeTabAdapter(Context context) {
            tabList = new ArrayList<TabItem>(TAB_SIZE);
            // Stable ids let the drag manager follow an item while it moves. getItemId returns the
            // tab kind, which does not change when the item moves.
            setHasStableIds(true);
            this.context = context;
            // Get tab index and then add tab name to adapter data
            tabList.add(0, findTabItem(0));
            // Position 0 is filled first, then each next one. A position goes to the first of
            // track, album, artist, genre and playlist whose saved index equals it. Folder is
            // never matched by its own saved index; it fills any position the other five do not
            // claim.
            tabList.add(1, findTabItem(1));
            tabList.add(2, findTabItem(2));
            tabList.add(3, findTabItem(3));
            tabList.add(4, findTabItem(4));
            tabList.add(5, findTabItem(5));
        }

        /**
         * This service will return tab item base on supply tab position
         *
         * @param index the tab position
         * @return the tab item at that position
         */
        private TabItem findTabItem(int index) {
            // Track index
            int trackIndex = TabPreferences.getInstance().loadTrackIndex(context);
            // Album index
            int albumIndex = TabPreferences.getInstance().loadAlbumIndex(context);
            // Artist index
            int artistIndex = TabPreferences.getInstance().loadArtistIndex(context);
            // Genre index
            int genreIndex = TabPreferences.getInstance().loadGenreIndex(context);
            // Playlist index
            int playlistIndex = TabPreferences.getInstance().loadPlaylistIndex(context);

            // If index from parameter is as same as track index
            return index == trackIndex ? new TabItem(TRACK_ID, context.getString(R.string.tab_tracks)) :
                    // If not then check with album tab
                    index == albumIndex ? new TabItem(ALBUM_ID, context.getString(R.string.tab_albums)) :
                            // If not then check with artist tab
                            index == artistIndex ? new TabItem(ARTIST_ID, context.getString(R.string.tab_artists)) :
                                    // If not then check with genre tab
                                    index == genreIndex ? new TabItem(GENRE_ID, context.getString(R.string.tab_genres)) :
                                            // If not then check with playlist tab
                                            index == playlistIndex ? new TabItem(PLAYLIST_ID, context.getString(R.string.tab_playlists)) :
                                                    // Default or if not else must be the folder
                                                    new TabItem(FOLDER_ID, context.getString(R.string.tab_folders));
        }

        @Override
        public int getItemCount() {
            // Fixed at TAB_SIZE rather than tabList.size(). The two agree only because the
            // constructor always adds six items.
            return TAB_SIZE;
        }

        @Override
        public long getItemId(int position) {
            // Returns the tab kind, not the position, so the id stays the same through every move.
            return tabList.get(position).getId();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_tab_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Set data to view supply adapter data is a tab name in string.xml
            holder.setData(tabList.get(position).getTabName(), position);

            // Set background resource (target view ID: container)
            final int dragState = holder.getDragStateFlags();

            // Update the background only when the drag state has changed
            if ((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
                // The background is changed only when the drag state flags report a change, so an
                // ordinary rebind keeps its current background.
                int bgResId;

                // The active flag marks the item currently being dragged.
                if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                    bgResId = R.drawable.queue_list_dragging_active_state;

                    // Need to clear drawable state here to get correct appearance of the dragging item.
                    DrawableUtils.clearState(holder.container.getForeground());

                } else {
                    bgResId = R.drawable.queue_list_normal_state;
                }

                holder.container.setBackgroundResource(bgResId);
            }
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            // A drop in the same place skips the preference writes, the move notice and the reload
            // flag.
            if (fromPosition == toPosition) {
                return;
            }

            // Removing and then inserting shifts every item in between by one. Example: moving
            // from 1 to 4 turns [T,A,R,G,P,F] into [T,R,G,P,A,F].
            final TabItem item = tabList.remove(fromPosition);

            tabList.add(toPosition, item);

            // All six saved indexes are rewritten, because every item between the two positions
            // changed place. Afterwards the saved indexes match tabList positions, which setData
            // relies on.
            for (int i = 0; i < tabList.size(); i++) {
                TabItem tabItem = tabList.get(i);

                if (tabItem.getId() == TRACK_ID) {
                    // Save the new track order to the preferences
                    TabPreferences.getInstance().setTrackIndex(context, i);
                } else if (tabItem.getId() == ALBUM_ID) {
                    // Save the new album order to the preferences
                    TabPreferences.getInstance().setAlbumIndex(context, i);
                } else if (tabItem.getId() == ARTIST_ID) {
                    // Save the new artist order to the preferences
                    TabPreferences.getInstance().setArtistIndex(context, i);
                } else if (tabItem.getId() == GENRE_ID) {
                    // Save the new genre order to the preferences
                    TabPreferences.getInstance().setGenreIndex(context, i);
                } else if (tabItem.getId() == PLAYLIST_ID) {
                    // Save the new playlist order to the preferences
                    TabPreferences.getInstance().setPlaylistIndex(context, i);
                } else if (tabItem.getId() == FOLDER_ID) {
                    // Save the new folder order to the preferences
                    TabPreferences.getInstance().setFolderIndex(context, i);
                }
            }

            // The list and preferences are already updated here, so a rebind triggered by this
            // notice reads the new order.
            notifyItemMoved(fromPosition, toPosition);

            // Set this variable equal to true for other screen can reload view
            GlobalVariable.isChangeTabOnSetting = true;
        }

        /**
         * A drag starts only when the touch falls inside the dragView box. x and y are in the item
         * view's coordinates, while the box uses dragView's left and top within its own parent.
         */
        @Override
        public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
            // Check the are able to start for drag / drag enable if holder view is touch to move
            final View dragHandle = holder.dragView;
            final int handleWidth = dragHandle.getWidth();
            final int handleHeight = dragHandle.getHeight();
            final int handleLeft = dragHandle.getLeft();
            final int handleTop = dragHandle.getTop();

            return (x >= handleLeft && x < handleLeft + handleWidth && y >= handleTop && y < handleTop + handleHeight);
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
            // No range is given, so any row can move anywhere in the list.
            return null;
        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
            // Every drop position is accepted.
            return true;
        }

        /**
         * One row: drag handle, tab title, and a switch for whether the tab is shown.
         */
        class ViewHolder extends AbstractDraggableItemViewHolder {
            // The view for indicate that can drag
            private ImageView dragView;
            // The title for tab name
            private TextView textTitle;
            // Drag container
            private FrameLayout container;
            // Switch widget: visibility of tab
            private SwitchCompat switchCompat;

            ViewHolder(View itemView) {
                super(itemView);
                dragView = (ImageView) itemView.findViewById(R.id.dragView);
                textTitle = (TextView) itemView.findViewById(R.id.textTitle);
                container = (FrameLayout) itemView.findViewById(R.id.container);
                switchCompat = (SwitchCompat) itemView.findViewById(R.id.switchWidget);
                // TextView set Custome type face
                textTitle.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
            }

            /**
             * The tab kind is found by matching the position against the saved indexes, not from
             * the item id. If no saved index matches, the switch keeps whatever state the recycled
             * view had. The listener captures this position and title when the row is bound, and
             * is replaced on each bind; the old one is removed first, so setting the switch below
             * does not call it.
             */
            void setData(final String title, final int position) {
                textTitle.setText(title);
                switchCompat.setOnCheckedChangeListener(null);

                // Track check toggle button
                if (position == TabPreferences.getInstance().loadTrackIndex(context)) {
                    switchCompat.setChecked(TabPreferences.getInstance().isTrackOpen(context));
                }
                // Album check toggle button
                else if (position == TabPreferences.getInstance().loadAlbumIndex(context)) {
                    switchCompat.setChecked(TabPreferences.getInstance().isAlbumOpen(context));
                }
                // Artist check toggle button
                else if (position == TabPreferences.getInstance().loadArtistIndex(context)) {
                    switchCompat.setChecked(TabPreferences.getInstance().isArtistOpen(context));
                }
                // Genre check toggle button
                else if (position == TabPreferences.getInstance().loadGenreIndex(context)) {
                    switchCompat.setChecked(TabPreferences.getInstance().isGenreOpen(context));
                }
                // Playlist check toggle button
                else if (position == TabPreferences.getInstance().loadPlaylistIndex(context)) {
                    switchCompat.setChecked(TabPreferences.getInstance().isPlaylistOpen(context));
                }
                // Folder check toggle button
                else if (position == TabPreferences.getInstance().loadFolderIndex(context)) {
                    switchCompat.setChecked(TabPreferences.getInstance().isFolderOpen(context));
                }

                // Compound button handling
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.d(RearrangeTabActivity.class.getSimpleName(), "Position: " + position + ", Title: " + title);

                        if (!isChecked) {
                            // At least two tabs must stay visible. The count comes from saved
                            // preferences before this change, so with 2 open, switching one off is
                            // refused. With 3 open it is allowed and leaves 2.
                            if (getVisibleTabSize() <= 2) {
                                Toast.makeText(context, context.getString(R.string.pref_disable_tab_warning_message), Toast.LENGTH_SHORT).show();
                                // Turning the switch back on fires this listener again with
                                // isChecked true. That call stores the tab as open and sets the
                                // reload flag.
                                switchCompat.setChecked(true);
                                return;
                            }
                        }

                        // Track switch button
                        if (position == TabPreferences.getInstance().loadTrackIndex(context)) {
                            Log.d(RearrangeTabActivity.class.getSimpleName(), "Track: " + isChecked);
                            TabPreferences.getInstance().setTrackOpen(context, isChecked);
                        }
                        // Album switch button
                        else if (position == TabPreferences.getInstance().loadAlbumIndex(context)) {
                            Log.d(RearrangeTabActivity.class.getSimpleName(), "Album: " + isChecked);
                            TabPreferences.getInstance().setAlbumOpen(context, isChecked);
                        }
                        // Artist switch button
                        else if (position == TabPreferences.getInstance().loadArtistIndex(context)) {
                            Log.d(RearrangeTabActivity.class.getSimpleName(), "Artist: " + isChecked);
                            TabPreferences.getInstance().setArtistOpen(context, isChecked);
                        }
                        // Genre switch button
                        else if (position == TabPreferences.getInstance().loadGenreIndex(context)) {
                            Log.d(RearrangeTabActivity.class.getSimpleName(), "Genre: " + isChecked);
                            TabPreferences.getInstance().setGenreOpen(context, isChecked);
                        }
                        // Playlist switch button
                        else if (position == TabPreferences.getInstance().loadPlaylistIndex(context)) {
                            Log.d(RearrangeTabActivity.class.getSimpleName(), "Playlist: " + isChecked);
                            TabPreferences.getInstance().setPlaylistOpen(context, isChecked);
                        }
                        // Folder switch button
                        else if (position == TabPreferences.getInstance().loadFolderIndex(context)) {
                            Log.d(RearrangeTabActivity.class.getSimpleName(), "Folder: " + isChecked);
                            TabPreferences.getInstance().setFolderOpen(context, isChecked);
                        }

                        // Change value of flag to load new data
                        GlobalVariable.isChangeTabOnSetting = true;
                    }
                });
            }

            /**
             * This test whether how many tab is opent
             *
             * @return a number of open tab
             */
            private short getVisibleTabSize() {
                // Current tab size related to open tab size
                short currentTabSize = 0;
                // Counts saved preference values, not the switches on screen. The result ranges
                // from 0 to 6.
                if (TabPreferences.getInstance().isTrackOpen(context)) {
                    currentTabSize += 1;
                }
                if (TabPreferences.getInstance().isAlbumOpen(context)) {
                    currentTabSize += 1;
                }
                if (TabPreferences.getInstance().isArtistOpen(context)) {
                    currentTabSize += 1;
                }
                if (TabPreferences.getInstance().isGenreOpen(context)) {
                    currentTabSize += 1;
                }
                if (TabPreferences.getInstance().isPlaylistOpen(context)) {
                    currentTabSize += 1;
                }
                if (TabPreferences.getInstance().isFolderOpen(context)) {
                    currentTabSize += 1;
                }

                return currentTabSize;
            }
        }

        /**
         * Gives the library's drag state flag constants a short name to use in onBindViewHolder.
         */
        private interface Draggable extends DraggableItemConstants {
        }
    }

}
