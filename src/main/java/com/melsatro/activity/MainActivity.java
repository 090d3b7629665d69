/*
 * Runs the main screen: a navigation drawer beside a TabFragment that fills containerView, with
 * album art of the playing song in the drawer header. onCreate sets up the layout, the drawer
 * listener and the theme, and an ACTION_VIEW launch swaps the stored play list for the opened
 * file. onResume acts on static flags in GlobalVariable that other screens set, clearing each one
 * as it is handled. The TabFragment is always found again by its class simple name, the tag used
 * whenever it is placed. Drawer actions are posted 250 ms after the drawer starts closing.
 */
package com.melsatro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.PlaybackActivity;
import com.melsatro.dialog.SleepTimerDialog;
import com.melsatro.fragment.TabFragment;
import com.melsatro.helper.ListHelper;
import com.melsatro.helper.PermissionHelper;
import com.melsatro.helper.RateHelper;
import com.melsatro.helper.ThemeHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends PlaybackActivity {

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private FragmentManager fragmentManager;
    /**
     * Each fragment replace begins a new transaction, stores it here and commits it at once, so
     * this field only holds the latest one.
     */
    private FragmentTransaction fragmentTransaction;
    private ImageView imgNavHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialized before activateApp logs the app-open event, and both run
        // before the layout is built.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        AdSettings.addTestDevice(getString(R.string.fb_test_device));

        // The layout must be set before initNecessaryVariable, setUpListener and the theme lookup,
        // because all of them call findViewById.
        setContentView(R.layout.activity_main);

        //Get necessary variable from layout
        initNecessaryVariable();

        //Set up layout
        setUpLayout();

        //Add listener
        setUpListener();

        //Log device infor
        Utils.showDeviceDetail(this);

        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(this, imgBackgroundTheme);

        //If user open an music file -> Play that file instead of the old list
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // The path of the incoming data URI becomes a file path. If getSongFromPath finds no
            // song for it, nothing below runs and the previously stored list stays current.
            File file = new File(getIntent().getData().getPath());
            final ArrayList<Song> songArrayList;
            final Song song = ListHelper.getInstance().getSongFromPath(this, file.getPath());

            if (song != null) {
                songArrayList = new ArrayList<>();
                songArrayList.add(song);

                // list_change_key set to true marks the list as replaced. song_index_key 0 picks
                // the only song in the one-item list.
                final Bundle songBundle = new Bundle();
                songBundle.putBoolean("list_change_key", true);
                songBundle.putInt("song_index_key", 0);

                // The one-song list is saved to Preferences now, so it is already stored when the
                // command goes out a second later.
                Preferences.getInstance().storeCurrentList(this, songArrayList);

                // The command waits 1000 ms for a media controller to be set on the activity. If
                // there is still none then, the command is skipped, but the stored list has
                // already been replaced.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MediaControllerCompat.getMediaController(MainActivity.this) != null) {
                            MediaControllerCompat.getMediaController(MainActivity.this).sendCommand("command_song_selected", songBundle, null);
                        }
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The static flag is cleared before recreate(), so the rebuilt instance's onResume does
        // not recreate again. recreate() does not return early, so the checks below still run on
        // this instance.
        if (GlobalVariable.isChangeTabOnSetting) {
            GlobalVariable.isChangeTabOnSetting = false;
            recreate();
        }

        // A theme change is applied in place by redrawing the background image, without recreating
        // the activity.
        if (GlobalVariable.isUserChangeTheme) {
            ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
            ThemeHelper.setTheme(this, imgBackgroundTheme);
            GlobalVariable.isUserChangeTheme = false;
        }

        // PlaylistDetailActivity and QueueActivity set this flag when they open. RateHelper
        // decides whether the dialog actually appears.
        if (GlobalVariable.shouldShowRateDialog) {
            GlobalVariable.shouldShowRateDialog = false;

            RateHelper.showRateDialogIfNecessary(this);
        }

        // A full refresh also clears the playlist flag, so the next block does not refresh the
        // playlists a second time in the same pass.
        if (GlobalVariable.isShouldRefreshAllList) {
            GlobalVariable.isShouldRefreshAllList = false;
            GlobalVariable.isShouldRefreshPlaylist = false;

            TabFragment tabFragment = (TabFragment) getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName());
            tabFragment.update("");
        }

        if (GlobalVariable.isShouldRefreshPlaylist) {
            GlobalVariable.isShouldRefreshPlaylist = false;

            TabFragment tabFragment = (TabFragment) getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName());
            tabFragment.updatePlaylist();
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it. Otherwise the default Back handling runs.
        if (mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        else
            super.onBackPressed();
    }

    /**
     * This must run before setUpListener, which attaches its listener to mNavigationView.
     */
    private void initNecessaryVariable() {
        //Initialize drawer layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.navView);
    }

    @SuppressLint("CommitTransaction")
    private void setUpLayout() {
        //Create list folder fragment
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is tagged with its class simple name. onResume,
        // onAddSongToPlaylistInPlayback and the library item all rely on that tag to find it
        // again.
        fragmentTransaction.replace(R.id.containerView,
                new TabFragment(),
                TabFragment.class
                        .getSimpleName())
                .commit();
    }

    private void setUpListener() {
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @SuppressLint("CommitTransaction")
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // The drawer begins closing at once, and every action below is posted 250
                        // ms later.
                        mDrawerLayout.closeDrawers();

                        // Library puts a fresh TabFragment in place under the same tag, so later
                        // lookups by tag find the new instance.
                        if (menuItem.getItemId() == R.id.nav_library) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.containerView,
                                            new TabFragment(),
                                            TabFragment.class
                                                    .getSimpleName())
                                            .commit();
                                }
                            }, 250);

                        } else if (menuItem.getItemId() == R.id.nav_play_queue) {
                            // Play queue, sleep timer and equalizer need read-storage permission.
                            // Without it they only show a short toast. Library, about and settings
                            // have no such check.
                            if (!PermissionHelper.isHasReadExternalStorage(MainActivity.this)) {
                                Toast.makeText(MainActivity.this, getString(R.string.permission_allow_storage_warning_message), Toast.LENGTH_SHORT).show();
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(MainActivity.this, QueueActivity.class);
                                        startActivity(intent);
                                    }
                                }, 250);
                            }

                        } else if (menuItem.getItemId() == R.id.nav_sleep_timer) {
                            if (!PermissionHelper.isHasReadExternalStorage(MainActivity.this)) {
                                Toast.makeText(MainActivity.this, getString(R.string.permission_allow_storage_warning_message), Toast.LENGTH_SHORT).show();
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SleepTimerDialog sleepTimerDialog = new SleepTimerDialog();
                                        sleepTimerDialog.showSleepTimerDialog(MainActivity.this);
                                    }
                                }, 250);
                            }

                        } else if (menuItem.getItemId() == R.id.nav_equalizer) {
                            if (!PermissionHelper.isHasReadExternalStorage(MainActivity.this)) {
                                Toast.makeText(MainActivity.this, getString(R.string.permission_allow_storage_warning_message), Toast.LENGTH_SHORT).show();
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The equalizer is started by a custom command to the
                                        // media session. The command is skipped when no controller
                                        // is set.
                                        if (MediaControllerCompat.getMediaController(MainActivity.this) != null) {
                                            MediaControllerCompat.getMediaController(MainActivity.this).sendCommand("command_start_equalizer", null, null);
                                        }
                                    }
                                }, 250);
                            }

                        } else if (menuItem.getItemId() == R.id.nav_about) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                                    startActivity(intent);
                                }
                            }, 250);


                        } else if (menuItem.getItemId() == R.id.nav_settings) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                                    startActivity(intent);
                                }
                            }, 250);
                        }

                        // Returning false tells NavigationView not to show the tapped item as
                        // selected.
                        return false;
                    }
                }
        );
    }

    @Override
    protected void onAddSongToPlaylistInPlayback() {
        super.onAddSongToPlaylistInPlayback();

        // After a song is added to a playlist from the playback controls, the playlist tab of the
        // tagged TabFragment is reloaded.
        TabFragment tabFragment = (TabFragment) getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName());
        tabFragment.updatePlaylist();
    }

    @Override
    protected void metadataChanged(MediaMetadataCompat metadata) {
        super.metadataChanged(metadata);

        if (metadata != null) {
            // The header image view is looked up on the first non-null metadata and then kept in
            // the field.
            if (imgNavHeader == null) {
                imgNavHeader = (ImageView) findViewById(R.id.imgNavHeader);
            }

            String art_uri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
            String author = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);

            // The width is the header view's measured width. The height comes from the
            // nav_header_height dimension resource, and both are logged before the load.
            int width = imgNavHeader.getMeasuredWidth();
            int height = (int) getResources().getDimension(R.dimen.nav_header_height);
            Log.d("MainActivity", "Width: " + width);
            Log.d("MainActivity", "Height: " + height);

            // Glide loads the art from MediaStore at the header's size. The signature uses the
            // stored modified time, so a cached image is reused until that time changes.
            // default_art is shown while the load runs.
            Glide.with(this)
                    .loadFromMediaStore(Uri.parse(art_uri))
                    .signature(new MediaStoreSignature("", Preferences.getInstance().loadTimeModified(this), 0))
                    .override(width, height)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.default_art)
                    .into(imgNavHeader);
        }
    }
}
