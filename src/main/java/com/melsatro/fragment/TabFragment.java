/*
 * Builds the main music screen: a toolbar with a drawer button, a swipeable row of up to six
 * library tabs, a banner ad, a floating button, and a storage permission request. setTabItem reads
 * from TabPreferences which tabs are open and in what order, and packs their positions into
 * consecutive pager indices. Those indices then drive three things: the adapter that creates each
 * page, the floating button's icon and action, and update(), which finds live child fragments by
 * tag and refreshes them. onCreateView must run setTabItem before onActivityCreated builds the
 * adapter from the shared tabItems list.
 */
package com.melsatro.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.melsatro.R;
import com.melsatro.preferences.TabPreferences;
import com.melsatro.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import static com.melsatro.Constant.TRACK_ID;
import static com.melsatro.Constant.ALBUM_ID;
import static com.melsatro.Constant.ARTIST_ID;
import static com.melsatro.Constant.GENRE_ID;
import static com.melsatro.Constant.PLAYLIST_ID;
import static com.melsatro.Constant.FOLDER_ID;

/**
 * Hosts the tab pager as child fragments, so every page lookup goes through
 * getChildFragmentManager().
 */
public class TabFragment extends Fragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    /**
     * The same list instance is handed to TapAdapter, so the adapter always sees what setTabItem
     * last built.
     */
    private ArrayList<TabItem> tabItems = new ArrayList<>();

    /**
     * After setTabItem each value is the tab's pager position from 0 to size minus 1, or -1 when
     * that tab is closed; -1 never equals a real page position, so checks against a closed tab
     * never match.
     */
    private int trackIndex, albumIndex, artistIndex, genreIndex, playlistIndex, folderIndex;
    /**
     * Set only in onPageSelected and starts at 0, so before any page change the button acts as if
     * page 0 is shown.
     */
    private int currentPosition;

    private AdView mAdView;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; the two must
     * agree or the result is ignored.
     */
    private static final short REQUEST_READ_EXTERNAL_STORAGE = 14; //permission code

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_tab, container, false);

        tabLayout = (SmartTabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // Runs before onActivityCreated because the adapter, the offscreen limit and every index
        // check rely on the list and indices it fills.
        setTabItem();

        mAdView = (AdView) view.findViewById(R.id.adView);
        // Kept hidden until the listener reports a loaded ad, so a failed or slow request leaves
        // no empty banner space.
        mAdView.setVisibility(View.GONE);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .build();
        mAdView.loadAd(adRequest);
        // Only changes visibility; a failed load hides the banner again rather than retrying.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Hidden at start; onPageScrolled shows it only over the track or playlist page.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decides the action by the current page position rather than by the icon, so the
                // position indices must stay in step with the icon choice in onPageScrolled.
                if (currentPosition == trackIndex) {
                    // Finds the page by the tag built from the pager id and its position;
                    // TapAdapter does not override getItemId, so the item id FragmentPagerAdapter
                    // uses in its tag is the position.
                    TrackFragment trackFragment = (TrackFragment) getChildFragmentManager().findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, trackIndex));
                    trackFragment.shuffleClick();
                } else if (currentPosition == playlistIndex) {
                    PlaylistFragment playlistFragment = (PlaylistFragment) getChildFragmentManager().findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, playlistIndex));
                    playlistFragment.addNewPlaylist();
                }

            }
        });

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Must come before getSupportActionBar, which only returns this toolbar's bar once it is
        // set.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);

        // The drawer layout belongs to the activity, not this fragment's view, so it is looked up
        // through getActivity().
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // The default indicator is turned off so the custom white icon set next is shown; with the
        // indicator off, taps go to the toolbar navigation listener, which opens the start drawer
        // by hand.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationIcon(R.drawable.hamburger_white);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // Built here, after setTabItem, so the adapter's pages follow the sorted order.
        TapAdapter tapAdapter = new TapAdapter(getChildFragmentManager(), tabItems);

        viewPager.setAdapter(tapAdapter);
        // Keeps every other page alive, so all open tab fragments stay in the child fragment
        // manager and update() can find them by tag; with one tab this asks for 0, which ViewPager
        // raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(tabItems.size() - 1);
        // Set on the tab strip, which passes pager events on to this listener once setViewPager
        // binds it below.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Runs on every scroll frame with the left-hand page's position, so the icon
                // switches as soon as a drag crosses into a page; the activity check avoids
                // loading a drawable after the fragment is detached.
                if (position == trackIndex) {
                    if (getActivity() != null) {
                        fab.show();
                        fab.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shuffle_floating));
                    }
                } else if (position == playlistIndex) {
                    if (getActivity() != null) {
                        fab.show();
                        fab.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_white_48dp));
                    }
                } else
                    fab.hide();
            }

            @Override
            public void onPageSelected(int position) {
                // Records the settled page that the floating button's click handler acts on.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Binding after the adapter is set lets the strip read titles from getPageTitle.
        tabLayout.setViewPager(viewPager);

        // Runtime permission checks only exist from Android M on; older versions grant storage
        // access at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_READ_EXTERNAL_STORAGE);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_STORAGE:
                // An empty grantResults array means the request was cancelled and is treated like
                // a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty string matches none of the class names in update(), so every open
                    // tab reloads now that storage can be read.
                    update("");
                } else {
                    // show the permission explanation
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            getString(R.string.permission_allow_storage_warning_message),
                            Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.permission_grant_btn),
                            new View.OnClickListener() {
                                // The indefinite snackbar stays until this action is tapped; it
                                // asks again only if the permission is still missing and the
                                // fragment is still attached.
                                @Override
                                public void onClick(View view) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (getActivity() != null &&
                                                getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                                        != PackageManager.PERMISSION_GRANTED) {
                                            requestPermissions(new String[]
                                                            {Manifest.permission.READ_EXTERNAL_STORAGE},
                                                    REQUEST_READ_EXTERNAL_STORAGE);
                                        }
                                    }
                                }
                            }).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad view before the fragment is torn down; the check covers a destroy that
        // happens without onCreateView having run.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Refreshes every open tab except the ones named by exceptList, compared case-insensitively
     * with class simple names. For example "AlbumFragment" refreshes track, artist, genre,
     * playlist and folder; any unmatched text such as "" refreshes all six.
     */
    public void update(String exceptList) {

        // Without an activity the tab preferences cannot be read and the child fragments may be
        // gone, so nothing is done.
        if (getActivity() != null) {

            TrackFragment trackFragment = (TrackFragment) getChildFragmentManager().findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, trackIndex));
            AlbumFragment albumFragment = (AlbumFragment) getChildFragmentManager().findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, albumIndex));
            ArtistFragment artistFragment = (ArtistFragment) getChildFragmentManager().findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, artistIndex));
            GenresFragment genresFragment = (GenresFragment) getChildFragmentManager().findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, genreIndex));
            PlaylistFragment playlistFragment = (PlaylistFragment) getChildFragmentManager().findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, playlistIndex));
            FolderFragment folderFragment = (FolderFragment) getChildFragmentManager().findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, folderIndex));

            // The three names joined together form one key that skips the genre, playlist and
            // folder tabs and refreshes only track, album and artist.
            if (exceptList.equalsIgnoreCase(GenresFragment.class.getSimpleName() + PlaylistFragment.class.getSimpleName() + FolderFragment.class.getSimpleName())) {
                if (TabPreferences.getInstance().isTrackOpen(getActivity())) {
                    trackFragment.update();
                }
                if (TabPreferences.getInstance().isAlbumOpen(getActivity())) {
                    albumFragment.update();
                }
                if (TabPreferences.getInstance().isArtistOpen(getActivity())) {
                    artistFragment.update();
                }
            } else if (exceptList.equalsIgnoreCase(TrackFragment.class.getSimpleName())) {
                if (TabPreferences.getInstance().isAlbumOpen(getActivity())) {
                    albumFragment.update();
                }
                if (TabPreferences.getInstance().isArtistOpen(getActivity())) {
                    artistFragment.update();
                }
                if (TabPreferences.getInstance().isGenreOpen(getActivity())) {
                    genresFragment.update();
                }
                if (TabPreferences.getInstance().isPlaylistOpen(getActivity())) {
                    playlistFragment.update();
                }
                if (TabPreferences.getInstance().isFolderOpen(getActivity())) {
                    folderFragment.update();
                }
            } else if (exceptList.equalsIgnoreCase(AlbumFragment.class.getSimpleName())) {
                if (TabPreferences.getInstance().isTrackOpen(getActivity())) {
                    trackFragment.update();
                }
                if (TabPreferences.getInstance().isArtistOpen(getActivity())) {
                    artistFragment.update();
                }
                if (TabPreferences.getInstance().isGenreOpen(getActivity())) {
                    genresFragment.update();
                }
                if (TabPreferences.getInstance().isPlaylistOpen(getActivity())) {
                    playlistFragment.update();
                }
                if (TabPreferences.getInstance().isFolderOpen(getActivity())) {
                    folderFragment.update();
                }
            } else if (exceptList.equalsIgnoreCase(ArtistFragment.class.getSimpleName())) {
                if (TabPreferences.getInstance().isTrackOpen(getActivity())) {
                    trackFragment.update();
                }
                if (TabPreferences.getInstance().isAlbumOpen(getActivity())) {
                    albumFragment.update();
                }
                if (TabPreferences.getInstance().isGenreOpen(getActivity())) {
                    genresFragment.update();
                }
                if (TabPreferences.getInstance().isPlaylistOpen(getActivity())) {
                    playlistFragment.update();
                }
                if (TabPreferences.getInstance().isFolderOpen(getActivity())) {
                    folderFragment.update();
                }
            } else if (exceptList.equalsIgnoreCase(GenresFragment.class.getSimpleName())) {
                if (TabPreferences.getInstance().isTrackOpen(getActivity())) {
                    trackFragment.update();
                }
                if (TabPreferences.getInstance().isAlbumOpen(getActivity())) {
                    albumFragment.update();
                }
                if (TabPreferences.getInstance().isArtistOpen(getActivity())) {
                    artistFragment.update();
                }
                if (TabPreferences.getInstance().isPlaylistOpen(getActivity())) {
                    playlistFragment.update();
                }
                if (TabPreferences.getInstance().isFolderOpen(getActivity())) {
                    folderFragment.update();
                }
            } else if (exceptList.equalsIgnoreCase(PlaylistFragment.class.getSimpleName())) {
                if (TabPreferences.getInstance().isTrackOpen(getActivity())) {
                    trackFragment.update();
                }
                if (TabPreferences.getInstance().isAlbumOpen(getActivity())) {
                    albumFragment.update();
                }
                if (TabPreferences.getInstance().isArtistOpen(getActivity())) {
                    artistFragment.update();
                }
                if (TabPreferences.getInstance().isGenreOpen(getActivity())) {
                    genresFragment.update();
                }
                if (TabPreferences.getInstance().isFolderOpen(getActivity())) {
                    folderFragment.update();
                }
            } else if (exceptList.equalsIgnoreCase(FolderFragment.class.getSimpleName())) {
                if (TabPreferences.getInstance().isTrackOpen(getActivity())) {
                    trackFragment.update();
                }
                if (TabPreferences.getInstance().isAlbumOpen(getActivity())) {
                    albumFragment.update();
                }
                if (TabPreferences.getInstance().isArtistOpen(getActivity())) {
                    artistFragment.update();
                }
                if (TabPreferences.getInstance().isGenreOpen(getActivity())) {
                    genresFragment.update();
                }
                if (TabPreferences.getInstance().isPlaylistOpen(getActivity())) {
                    playlistFragment.update();
                }
            } else {
                // Each call is guarded by the open flag, because a closed tab has no page and its
                // lookup uses index -1.
                if (TabPreferences.getInstance().isTrackOpen(getActivity())) {
                    trackFragment.update();
                }
                if (TabPreferences.getInstance().isAlbumOpen(getActivity())) {
                    albumFragment.update();
                }
                if (TabPreferences.getInstance().isArtistOpen(getActivity())) {
                    artistFragment.update();
                }
                if (TabPreferences.getInstance().isGenreOpen(getActivity())) {
                    genresFragment.update();
                }
                if (TabPreferences.getInstance().isPlaylistOpen(getActivity())) {
                    playlistFragment.update();
                }
                if (TabPreferences.getInstance().isFolderOpen(getActivity())) {
                    folderFragment.update();
                }
            }

        }

    }

    /**
     * Refreshes only the playlist tab, and only if it is open and the fragment is attached.
     */
    public void updatePlaylist() {
        if (getActivity() != null) {
            if (TabPreferences.getInstance().isPlaylistOpen(getActivity())) {
                PlaylistFragment playlistFragment = (PlaylistFragment) getChildFragmentManager().findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, playlistIndex));
                playlistFragment.update();
            }
        }
    }

    /**
     * Builds the ordered tab list and turns the stored order values into pager positions; every
     * index field must be set before the adapter or any lookup uses them.
     */
    private void setTabItem() {
        // The fragment may build its view again; the tabs of the old view are dropped first.
        tabItems.clear();

        // These are the stored order values, which need not be consecutive; the loop at the end
        // replaces them with positions.
        trackIndex = TabPreferences.getInstance().loadTrackIndex(getActivity());
        albumIndex = TabPreferences.getInstance().loadAlbumIndex(getActivity());
        artistIndex = TabPreferences.getInstance().loadArtistIndex(getActivity());
        genreIndex = TabPreferences.getInstance().loadGenreIndex(getActivity());
        playlistIndex = TabPreferences.getInstance().loadPlaylistIndex(getActivity());
        folderIndex = TabPreferences.getInstance().loadFolderIndex(getActivity());

        if (TabPreferences.getInstance().isTrackOpen(getActivity())) {
            tabItems.add(new TabItem(TRACK_ID, trackIndex, getActivity().getString(R.string.tab_tracks)));
        } else {
            // Marks a closed tab so that no page position can match it and no item is made for it.
            trackIndex = -1;
        }

        if (TabPreferences.getInstance().isAlbumOpen(getActivity())) {
            tabItems.add(new TabItem(ALBUM_ID, albumIndex, getActivity().getString(R.string.tab_albums)));
        } else {
            albumIndex = -1;
        }

        if (TabPreferences.getInstance().isArtistOpen(getActivity())) {
            tabItems.add(new TabItem(ARTIST_ID, artistIndex, getActivity().getString(R.string.tab_artists)));
        } else {
            artistIndex = -1;
        }

        if (TabPreferences.getInstance().isGenreOpen(getActivity())) {
            tabItems.add(new TabItem(GENRE_ID, genreIndex, getActivity().getString(R.string.tab_genres)));
        } else {
            genreIndex = -1;
        }

        if (TabPreferences.getInstance().isPlaylistOpen(getActivity())) {
            tabItems.add(new TabItem(PLAYLIST_ID, playlistIndex, getActivity().getString(R.string.tab_playlists)));
        } else {
            playlistIndex = -1;
        }

        if (TabPreferences.getInstance().isFolderOpen(getActivity())) {
            tabItems.add(new TabItem(FOLDER_ID, folderIndex, getActivity().getString(R.string.tab_folders)));
        } else {
            folderIndex = -1;
        }

        //order by current index
        Collections.sort(tabItems, new Comparator<TabItem>() {
            // Ascending by stored value; Collections.sort is stable, so equal values keep the
            // track, album, artist, genre, playlist, folder order of insertion.
            @Override
            public int compare(TabItem lhs, TabItem rhs) {
                return lhs.getIndex() - rhs.getIndex();
            }
        });

        //redefine index
        for (int i = 0; i < tabItems.size(); i++) {
            // Example: stored track 2, album 0, artist 5, with the other tabs closed, sort to
            // album, track, artist; this loop then sets albumIndex 0, trackIndex 1 and artistIndex
            // 2.
            TabItem tabItemTemp = tabItems.get(i);
            switch (tabItemTemp.getId()) {
                case TRACK_ID:
                    trackIndex = i;
                    break;

                case ALBUM_ID:
                    albumIndex = i;
                    break;

                case ARTIST_ID:
                    artistIndex = i;
                    break;
                case GENRE_ID:
                    genreIndex = i;
                    break;
                case PLAYLIST_ID:
                    playlistIndex = i;
                    break;

                case FOLDER_ID:
                    folderIndex = i;
                    break;
            }
        }

    }

    /**
     * One tab entry: a kind id from Constant, a sort value, and the title shown on the strip.
     */
    private static class TabItem {
        private int id;
        private int index;
        private String tabName;

        public TabItem(int id, int index, String tabName) {
            this.id = id;
            this.index = index;
            this.tabName = tabName;
        }

        public int getId() {
            return id;
        }

        public int getIndex() {
            return index;
        }

        public String getTabName() {
            return tabName;
        }
    }

    /**
     * Creates one page per entry in tabItems, choosing the fragment class from the entry's id;
     * FragmentPagerAdapter keeps created pages and calls getItem only when none is cached for a
     * position.
     */
    private static class TapAdapter extends FragmentPagerAdapter {

        private ArrayList<TabItem> tabItems = new ArrayList<>();

        TapAdapter(FragmentManager fm, ArrayList<TabItem> tabItems) {
            super(fm);
            this.tabItems = tabItems;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            // The position is an index into the sorted list, so page order matches the indices
            // setTabItem assigned.
            switch (tabItems.get(position).getId()) {

                case TRACK_ID:
                    fragment = new TrackFragment();
                    break;

                case ALBUM_ID:
                    fragment = new AlbumFragment();
                    break;

                case ARTIST_ID:
                    fragment = new ArtistFragment();
                    break;

                case GENRE_ID:
                    fragment = new GenresFragment();
                    break;

                case PLAYLIST_ID:
                    fragment = new PlaylistFragment();
                    break;

                case FOLDER_ID:
                    fragment = new FolderFragment();
                    break;

            }

            return fragment;
        }

        /**
         * The page count follows the number of open tabs.
         */
        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Read by the tab strip when setViewPager binds it, to label each tab.
            return tabItems.get(position).getTabName();
        }

    }
}
