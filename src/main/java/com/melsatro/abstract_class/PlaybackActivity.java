/*
 * Adds a sliding now-playing panel to every layout passed to setContentView: a mini bar while
 * collapsed and a full player with an album-art pager, seek bar, shuffle, repeat and a song menu
 * while expanded. It reacts to the media callbacks it overrides (serviceConnected,
 * metadataChanged, playbackStateChanged, queueChanged) and sends user actions back through
 * MediaControllerCompat transport controls and custom commands. Shuffle, repeat, the current song
 * index, the queue's song id array and the current song object are read from Preferences.
 * Drag-driven pager changes become skip commands, while pager moves made in code only record the
 * new index. A Handler refreshes the seek bar once a second while playing.
 */
package com.melsatro.abstract_class;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.melsatro.R;
import com.melsatro.activity.AlbumDetailActivity;
import com.melsatro.activity.ArtistDetailActivity;
import com.melsatro.activity.QueueActivity;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.PlaylistUtils;
import com.melsatro.utils.SongUtils;
import com.melsatro.utils.TypeFaceProvider;
import com.melsatro.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import static com.melsatro.Constant.NO_REPEAT;
import static com.melsatro.Constant.REPEAT_ALL_SONG;
import static com.melsatro.Constant.REPEAT_THIS_SONG;

public class PlaybackActivity extends BaseActivity {

    /**
     * Tag for the debug log calls below.
     */
    private String TAG = "PlaybackActivity";

    /**
     * Header of the expanded player. Its alpha follows the slide offset and starts at 0, so it is
     * only seen as the panel opens.
     */
    protected RelativeLayout rlTopPanel;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private ViewPager pagerAlbumArt;
    private AlbumArtAdapter albumArtAdapter;
    private ImageView imgPlaylist, imgMenu, btnPlay;
    private ImageView btnPlayFull, imgShuffle, imgRepeat, imgNextFull, imgPreviousFull, imgCollapse;
    private ImageView imgBackgroundBlur;
    private TextView textTitle, textArtist;
    private TextView textTitleFull, textArtistFull, textDurationNow, textDurationMax;
    /**
     * Pager position last selected. onPageSelected compares the new page to it to choose between
     * next and previous.
     */
    private int activeSongIndex;
    private SeekBar songProgressBarFull;
    private LinearLayout llMiniPanel;
    /**
     * Stays null until the first non-null state arrives. playClick does nothing while it is null,
     * and the progress ticker reads it on every tick.
     */
    private PlaybackStateCompat mLastPlaybackState;
    /**
     * Created with the activity, so it uses the main looper. The once-a-second progress runnable
     * reposts itself here, which is why removeCallbacksAndMessages(null) on it ends the loop.
     */
    private Handler handlerSongProgressBar = new Handler();
    /**
     * True from the start of a drag until the pager goes idle, so swipes can be told apart from
     * setCurrentItem calls.
     */
    private boolean isUserScroll = false;

    /**
     * Every subclass layout must hold all the view ids looked up here, because each lookup result
     * is used without a null check. Views are found first, then the layout state is set, then
     * listeners are attached, since the later steps use the fields filled by the first.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        initNecessaryVariable();
        setUpLayout();
        setUpListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the progress loop while the activity is not visible. It restarts when the next
        // playback state reaches playbackStateChanged.
        handlerSongProgressBar.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back closes an expanded or anchored panel first and only leaves the activity when the
        // panel is already down. The null check covers an activity whose setContentView never ran.
        if (slidingUpPanelLayout != null && (slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED ||
                slidingUpPanelLayout.getPanelState() == PanelState.ANCHORED)) {
            slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Casts each found view to its widget type. If an id is not in the layout, the setTypeface
     * calls below throw a NullPointerException.
     */
    private void initNecessaryVariable() {
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        imgBackgroundBlur = (ImageView) findViewById(R.id.imgBackgroundArt);

        llMiniPanel = (LinearLayout) findViewById(R.id.miniPanel);
        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textArtist = (TextView) findViewById(R.id.textSubtitle);
        imgPlaylist = (ImageView) findViewById(R.id.btnPlaylist);
        imgMenu = (ImageView) findViewById(R.id.btnMenu);
        imgCollapse = (ImageView) findViewById(R.id.imgCollapse);

        rlTopPanel = (RelativeLayout) findViewById(R.id.rlTopPanel);
        pagerAlbumArt = (ViewPager) findViewById(R.id.pager_album_art);
        btnPlayFull = (ImageView) findViewById(R.id.btnPlayFull);
        songProgressBarFull = (SeekBar) findViewById(R.id.songFullProgressBar);
        textTitleFull = (TextView) findViewById(R.id.textTitleFull);
        textArtistFull = (TextView) findViewById(R.id.textArtistFull);
        textDurationNow = (TextView) findViewById(R.id.textDurationNow);
        textDurationMax = (TextView) findViewById(R.id.textDurationFull);
        imgShuffle = (ImageView) findViewById(R.id.btnShuffle);
        imgRepeat = (ImageView) findViewById(R.id.btnRepeat);
        imgNextFull = (ImageView) findViewById(R.id.btnNextFull);
        imgPreviousFull = (ImageView) findViewById(R.id.btnPreviousFull);

        // All six text views use the same typeface name.
        textTitle.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textArtist.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textTitleFull.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textArtistFull.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textDurationNow.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
        textDurationMax.setTypeface(TypeFaceProvider.getTypeFace(this, "Roboto-Regular"));
    }

    /**
     * Restores the shuffle and repeat icons from the stored preferences. It then sets the
     * collapsed look (mini play shown, menu and queue buttons hidden, header transparent), which
     * matches what onPanelStateChanged sets for COLLAPSED.
     */
    @SuppressLint("CommitTransaction")
    private void setUpLayout() {
        albumArtAdapter = new AlbumArtAdapter(this, getSupportFragmentManager());
        pagerAlbumArt.setAdapter(albumArtAdapter);
        // Keeps up to three pages on each side of the current one, so art near the current song is
        // not reloaded on short swipes.
        pagerAlbumArt.setOffscreenPageLimit(3);

        // Shuffle on is drawn with the accent tint at full opacity, and off is white at half
        // opacity. shuffleClick and queueChanged use the same look.
        if (Preferences.getInstance().loadShuffle(this)) {
            imgShuffle.setColorFilter(Utils.getThemeColor(this, R.attr.colorAccent));
            imgShuffle.setAlpha(1.0f);
        } else {
            imgShuffle.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
            imgShuffle.setAlpha(0.5f);
        }
        int repeatValue = Preferences.getInstance().loadRepeat(this);
        // Only REPEAT_THIS_SONG uses the repeat_one icon. A stored value outside the three
        // constants leaves the icon as the layout defines it.
        switch (repeatValue) {
            case NO_REPEAT:
                imgRepeat.setImageResource(R.drawable.repeat_white);
                imgRepeat.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
                imgRepeat.setAlpha(0.5f);
                break;
            case REPEAT_ALL_SONG:
                imgRepeat.setImageResource(R.drawable.repeat_white);
                imgRepeat.setColorFilter(Utils.getThemeColor(this, R.attr.colorAccent));
                imgRepeat.setAlpha(1.0f);
                break;
            case REPEAT_THIS_SONG:
                imgRepeat.setImageResource(R.drawable.repeat_one);
                imgRepeat.setColorFilter(Utils.getThemeColor(this, R.attr.colorAccent));
                imgRepeat.setAlpha(1.0f);
                break;
        }

        btnPlay.setVisibility(View.VISIBLE);
        imgMenu.setVisibility(View.INVISIBLE);
        imgPlaylist.setVisibility(View.INVISIBLE);

        rlTopPanel.setAlpha(0);
    }

    private void setUpListener() {
        slidingUpPanelLayout.addPanelSlideListener(panelSlideListener);
        pagerAlbumArt.addOnPageChangeListener(onPageChangeListener);
        // Only releasing the thumb seeks; moving it does not. Progress is in milliseconds because
        // metadataChanged sets the maximum to the track duration.
        songProgressBarFull.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MediaControllerCompat.getMediaController(PlaybackActivity.this).getTransportControls().seekTo(seekBar.getProgress());
            }
        });
    
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every click, and the handler sends each item to a helper
                // that reads the current song from Preferences.
                PopupMenu menu = new PopupMenu(PlaybackActivity.this, view);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_share:
                                share();
                                break;
                            case R.id.menu_go_to_album:
                                gotoAlbum();
                                break;
                            case R.id.menu_go_to_artist:
                                gotoArtist();
                                break;
                            case R.id.menu_add_to_playlist:
                                addSongToPlaylist();
                                break;
                            case R.id.menu_set_as_ringtone:
                                setAsRingtone();
                                break;
                        }
                        // Returns false for every item, including those it handled.
                        return false;
                    }
                });
                menu.inflate(R.menu.song_in_playback_menu);
                menu.show();
            }
        });
        
        // Both play buttons share playClick, so the toggle rule lives in one place.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClick();
            }
        });
        btnPlayFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClick();
            }
        });
        imgShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shuffleClick();
            }
        });
        imgRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatClick();
            }
        });
        imgCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseClick();
            }
        });
        imgPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentListClick();
            }
        });
        imgNextFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextClick();
            }
        });
        imgPreviousFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousClick();
            }
        });
    }

    /**
     * Toggles by the last reported state, not by the icon shown. PLAYING sends pause(), and any
     * other state (paused, stopped, buffering) sends play(). Before the first state arrives, a tap
     * does nothing.
     */
    public void playClick() {
        if (mLastPlaybackState != null) {
            if (mLastPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                MediaControllerCompat.getMediaController(this).getTransportControls().pause();
            } else {
                MediaControllerCompat.getMediaController(this).getTransportControls().play();
            }
        }
    }

    /**
     * The pager catches up later, when metadataChanged reads the stored song index.
     */
    public void nextClick() {
        MediaControllerCompat.getMediaController(this).getTransportControls().skipToNext();
    }

    public void previousClick() {
        MediaControllerCompat.getMediaController(this).getTransportControls().skipToPrevious();
    }

    /**
     * Flips the stored flag, redraws the icon and sends the matching custom command with no
     * extras. The preference is written before the command is sent.
     */
    public void shuffleClick() {
        if (Preferences.getInstance().loadShuffle(this)) {
            Preferences.getInstance().storeShuffle(this, false);
            imgShuffle.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
            imgShuffle.setAlpha(0.5f);

            MediaControllerCompat.getMediaController(this).sendCommand("command_shuffle_off", null, null);

        } else {
            Preferences.getInstance().storeShuffle(this, true);
            imgShuffle.setColorFilter(Utils.getThemeColor(this, R.attr.colorAccent));
            imgShuffle.setAlpha(1.0f);

            MediaControllerCompat.getMediaController(this).sendCommand("command_shuffle_on", null, null);
        }
    }

    /**
     * Cycles off, all, one and back to off. Only the preference and the icon change; no command is
     * sent to the controller. A stored value outside these three changes nothing.
     */
    public void repeatClick() {
        int repeatValue = Preferences.getInstance().loadRepeat(this);
        switch (repeatValue) {
            case NO_REPEAT:
                Preferences.getInstance().storeRepeat(this, REPEAT_ALL_SONG);
                imgRepeat.setImageResource(R.drawable.repeat_white);
                imgRepeat.setColorFilter(Utils.getThemeColor(this, R.attr.colorAccent));
                imgRepeat.setAlpha(1.0f);
                break;
            case REPEAT_ALL_SONG:
                Preferences.getInstance().storeRepeat(this, REPEAT_THIS_SONG);
                imgRepeat.setImageResource(R.drawable.repeat_one);
                imgRepeat.setColorFilter(Utils.getThemeColor(this, R.attr.colorAccent));
                imgRepeat.setAlpha(1.0f);
                break;
            case REPEAT_THIS_SONG:
                Preferences.getInstance().storeRepeat(this, NO_REPEAT);
                imgRepeat.setImageResource(R.drawable.repeat_white);
                imgRepeat.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
                imgRepeat.setAlpha(0.5f);
                break;
        }
    }

    /**
     * Expands only from COLLAPSED, so a tap while anchored or mid-drag does nothing. The view
     * argument is not used.
     */
    public void miniPanelClick(View view) {
        if (slidingUpPanelLayout.getPanelState() == PanelState.COLLAPSED) {
            slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
        }
    }

    /**
     * Any state other than EXPANDED, including ANCHORED, leads to EXPANDED.
     */
    public void collapseClick() {
        if (slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
        }
    }

    /**
     * Opens the queue screen with no extras.
     */
    public void showCurrentListClick() {
        Intent currentListIntent = new Intent(this, QueueActivity.class);
        startActivity(currentListIntent);
    }

    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded), so the mini bar fades out while the
     * header and blurred background fade in. At 0.25 the mini bar is at 0.75 alpha and the header
     * and background are at 0.25.
     */
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            llMiniPanel.setAlpha(1 - slideOffset);
            rlTopPanel.setAlpha(slideOffset);
            imgBackgroundBlur.setAlpha(slideOffset);
        }

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
            // Visibility changes only at fully expanded or fully collapsed. Anchored and dragging
            // states keep whatever was set last.
            if (newState == PanelState.EXPANDED) {
                btnPlay.setVisibility(View.INVISIBLE);
                imgMenu.setVisibility(View.VISIBLE);
                imgPlaylist.setVisibility(View.VISIBLE);
            }
            if (newState == PanelState.COLLAPSED) {
                btnPlay.setVisibility(View.VISIBLE);
                imgMenu.setVisibility(View.INVISIBLE);
                imgPlaylist.setVisibility(View.INVISIBLE);
            }
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Sends one skip per selected page, whatever the jump. With activeSongIndex 2, a swipe to
        // 3 sends skipToNext and a swipe to 1 sends skipToPrevious. setCurrentItem calls from
        // metadataChanged and queueChanged run while isUserScroll is false, so they send nothing.
        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected call");
            if (isUserScroll) {
                Log.d(TAG, "play new song after onPageSelected call");
                if (activeSongIndex < position) {
                    //next song
                    MediaControllerCompat.getMediaController(PlaybackActivity.this).getTransportControls().skipToNext();
                } else if (activeSongIndex > position) {
                    //previous song
                    MediaControllerCompat.getMediaController(PlaybackActivity.this).getTransportControls().skipToPrevious();
                }
            }
            // Updated in every case, so a later swipe is compared against the page now shown.
            activeSongIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d(TAG, "onPageScrollStateChanged call: " + state);
            // SETTLING leaves the flag alone, so a fling that began with a drag still counts as a
            // user scroll until the pager is idle.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                isUserScroll = false;
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isUserScroll = true;
            }
        }
    };

    /**
     * Static, and given the song id through its arguments, so the fragment can be rebuilt from its
     * arguments alone.
     */
    public static class AlbumArtFragment extends Fragment {
        private long songId;

        /**
         * Stores the id under the key that onCreate reads back.
         */
        static AlbumArtFragment init(long val) {
            AlbumArtFragment albumArtFragment = new AlbumArtFragment();
            Bundle args = new Bundle();
            args.putLong("song_id_key", val);
            albumArtFragment.setArguments(args);
            return albumArtFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to 1 when no argument bundle is present.
            songId = getArguments() != null ? getArguments().getLong("song_id_key") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layoutView = inflater.inflate(R.layout.pager_album_art, container, false);
            ImageView image = (ImageView) layoutView.findViewById(R.id.imgPagerAlbumArt);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The dimension is converted to pixels and truncated to int. It makes the decoded art
            // a square of that size.
            int pagerAlbumArtSize = (int) getResources().getDimension(R.dimen.pager_album_art_size);
            // The signature is built from the stored modification time, so cached art is reused
            // until that stored value changes, and default_art shows while loading.
            Glide.with(getActivity())
                    .loadFromMediaStore(MusicPlayerUtils.getAlbumArtUriFromSongId(getActivity(), songId))
                    .signature(new MediaStoreSignature("", Preferences.getInstance().loadTimeModified(getActivity()), 0))
                    .override(pagerAlbumArtSize, pagerAlbumArtSize)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.default_art)
                    .into(image);
            return layoutView;
        }
    }

    /**
     * One AlbumArtFragment per song id in the current queue, in queue order.
     */
    private static class AlbumArtAdapter extends FragmentStatePagerAdapter {
        private long[] songIdArray;
        private Context context;

        private AlbumArtAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Before the first update the adapter reports no pages.
            return songIdArray == null ? 0 : songIdArray.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below getCount, which is the array length.
            return AlbumArtFragment.init(songIdArray[position]);
        }

        /**
         * POSITION_NONE makes every existing page be rebuilt on notifyDataSetChanged, so a
         * reordered queue shows the right art, at the cost of recreating the fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        /**
         * Reloads the id array from Preferences rather than from the session queue, then redraws
         * the pager. It is called from queueChanged.
         */
        public void update() {
            songIdArray = Preferences.getInstance().loadCurrentSongIdArray(context);
            notifyDataSetChanged();
        }
    }

    /**
     * The queue goes first so the pager has pages before metadataChanged moves it to the stored
     * index. The playback state comes last and starts the progress loop. Null is passed because
     * the adapter reads its ids from Preferences.
     */
    @Override
    protected void serviceConnected(@NonNull MediaControllerCompat mediaController) {
        queueChanged(null);
        metadataChanged(mediaController.getMetadata());
        playbackStateChanged(mediaController.getPlaybackState());
    }

    @Override
    protected void metadataChanged(MediaMetadataCompat metadata) {
        // With no metadata, title and artist fall back to string resources and the progress shows
        // zero. The pager and background image are left as they were.
        if (metadata == null) {
            Log.d(TAG, "Metadata is null");
            textTitle.setText(getString(R.string.title));
            textArtist.setText(getString(R.string.artist));

            textTitleFull.setText(getString(R.string.title));
            textArtistFull.setText(getString(R.string.artist));

            songProgressBarFull.setProgress(0);
            textDurationNow.setText("0:00");
            textDurationMax.setText("0:00");
        } else {
            Log.d(TAG, "Metadata changed");

            // Aligns the pager with the stored song index. isUserScroll is false at this point, so
            // the move sends no skip command.
            int currentPagerIndex = pagerAlbumArt.getCurrentItem();
            int indexToChange = Preferences.getInstance().loadSongIndex(this);
            if (currentPagerIndex != indexToChange) {
                pagerAlbumArt.setCurrentItem(indexToChange, true);
            }

            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
            String artistName = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
            // The long duration in milliseconds is cast to int and used both as the seek bar
            // maximum and for the max time label.
            int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);

            textTitle.setText(title);
            textTitleFull.setText(title);

            textArtist.setText(artistName);
            textArtistFull.setText(artistName);

            songProgressBarFull.setMax(duration);
            textDurationMax.setText(Utils.milliSecondsToTimer(duration));

            // The URI string is parsed and loaded as a bitmap at the pager art size, with
            // default_art as the error image.
            String imageUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

            int imageSize = (int) getResources().getDimension(R.dimen.pager_album_art_size);
            Glide.with(this)
                    .loadFromMediaStore(Uri.parse(imageUri))
                    .asBitmap()
                    .signature(new MediaStoreSignature("", Preferences.getInstance().loadTimeModified(this), 0))
                    .error(R.drawable.default_art)
                    .override(imageSize, imageSize)
                    .dontAnimate()
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Blurs the loaded bitmap with radius 10 after downsampling by 4, off
                            // the UI thread, into the background image whose alpha follows the
                            // panel slide.
                            Blurry.with(PlaybackActivity.this)
                                    .radius(10)
                                    .sampling(4)
                                    .async()
                                    .from(resource)
                                    .into(imgBackgroundBlur);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            Bitmap resource = ((BitmapDrawable) errorDrawable).getBitmap();
                            Blurry.with(PlaybackActivity.this)
                                    .radius(10)
                                    .sampling(4)
                                    .async()
                                    .from(resource)
                                    .into(imgBackgroundBlur);
                        }
                    });
        }
    }

    /**
     * A null state is logged and ignored, keeping the previous state and icons.
     */
    @Override
    protected void playbackStateChanged(PlaybackStateCompat state) {
        if (state == null) {
            Log.d(TAG, "State is null");
            return;
        } else {
            Log.d(TAG, "State changed");
        }

        mLastPlaybackState = state;

        // Starts the ticker for every state. When this runs on the UI thread, runOnUiThread does
        // the first tick at once, so the removal in the non-playing branch only cancels the queued
        // repeat, and the bar stays at the paused position.
        setProgressBar();
        if (mLastPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            btnPlay.setImageResource(R.drawable.pause);
            btnPlayFull.setImageResource(R.drawable.pause);
        } else {
            btnPlay.setImageResource(R.drawable.play);
            btnPlayFull.setImageResource(R.drawable.play);
            handlerSongProgressBar.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Refreshes the pager from Preferences, moves it to the stored song index without sending
     * skips, and redraws the shuffle icon from the stored flag.
     */
    @Override
    protected void queueChanged(List<MediaSessionCompat.QueueItem> queue) {
        super.queueChanged(queue);
        albumArtAdapter.update();

        int currentPagerIndex = pagerAlbumArt.getCurrentItem();
        if (currentPagerIndex != Preferences.getInstance().loadSongIndex(this)) {
            pagerAlbumArt.setCurrentItem(Preferences.getInstance().loadSongIndex(this), true);
        }

        if (Preferences.getInstance().loadShuffle(this)) {
            imgShuffle.setColorFilter(Utils.getThemeColor(this, R.attr.colorAccent));
            imgShuffle.setAlpha(1.0f);
        } else {
            imgShuffle.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
            imgShuffle.setAlpha(0.5f);
        }
    }

    /**
     * Estimates the live position from the last state. With a position of 30000 ms updated 2000 ms
     * ago at speed 1.0, the bar shows 32000. An error state shows 0, and other states show the
     * reported position. Each tick reposts itself after 1000 ms on the handler, so clearing the
     * handler stops the loop.
     */
    private void setProgressBar() {
        if (mLastPlaybackState == null) {
            return;
        }
        handlerSongProgressBar.removeCallbacksAndMessages(null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long currentPosition = mLastPlaybackState.getPosition();
                if (mLastPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    long timeDelta = SystemClock.elapsedRealtime() -
                            mLastPlaybackState.getLastPositionUpdateTime();
                    // The int cast applies to timeDelta only. The product with the float speed is
                    // narrowed back to long by the compound assignment.
                    currentPosition += (int) timeDelta * mLastPlaybackState.getPlaybackSpeed();
                } else if (mLastPlaybackState.getState() == PlaybackStateCompat.STATE_ERROR) {
                    currentPosition = 0;
                }

                songProgressBarFull.setProgress((int) (currentPosition));
                textDurationNow.setText(Utils.milliSecondsToTimer((int) currentPosition));
                handlerSongProgressBar.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Sends the file at the song's path as an audio stream through a chooser. Any exception is
     * printed and the share is dropped.
     */
    private void share() {
        Song song = Preferences.getInstance().loadSongObject(this);
        if (song != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(song.getPath())));
                startActivity(Intent.createChooser(intent, "Share"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Passes the album id and name under the keys shown. Nothing happens if no song is stored.
     */
    private void gotoAlbum() {
        Song song = Preferences.getInstance().loadSongObject(this);
        if (song != null) {
            Intent intent = new Intent(PlaybackActivity.this, AlbumDetailActivity.class);
            intent.putExtra("album_id_key", song.getAlbumId());
            intent.putExtra("album_name_key", song.getAlbumName());
            startActivity(intent);
        }
    }

    /**
     * Same pattern as gotoAlbum, using the artist id and name.
     */
    private void gotoArtist() {
        Song song = Preferences.getInstance().loadSongObject(this);
        if (song != null) {
            Intent intent = new Intent(PlaybackActivity.this, ArtistDetailActivity.class);
            intent.putExtra("artist_id_key", song.getArtistId());
            intent.putExtra("artist_name_key", song.getArtistName());
            startActivity(intent);
        }
    }

    /**
     * The list from ListHelper gets an extra entry at index 0 for creating a playlist, so the
     * dialog's index maps straight onto playlistArrayList. Index 0 asks for a name and creates a
     * playlist. Any other index adds the song's id to the chosen playlist. Both paths then call
     * the hook.
     */
    private void addSongToPlaylist() {
        final Song song = Preferences.getInstance().loadSongObject(this);
        if (song != null) {
            final ArrayList<Playlist> playlistArrayList = ListHelper.getInstance().getPlayList(this, true);
            // The handler tells this entry apart by its position, not by this id.
            final Playlist newPlayList = new Playlist(-101L, getString(R.string.dg_create_new_playlist_item), 0);
            playlistArrayList.add(0, newPlayList);
            DialogManager.showAddSongToPlaylistDialog(this, playlistArrayList, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    if (which == 0) {
                        DialogManager.showAddNewPlaylistDialog(PlaybackActivity.this, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                PlaylistUtils.addNewPlaylist(PlaybackActivity.this, input.toString());
                                onAddSongToPlaylistInPlayback();
                            }
                        });
                    } else {
                        PlaylistUtils.addSongToPlaylist(PlaybackActivity.this, song.getSongId(), playlistArrayList.get(which).getPlaylistId());
                        onAddSongToPlaylistInPlayback();
                    }
                }
            });
        }
    }

    /**
     * Passes the stored song to SongUtils, and does nothing if no song is stored.
     */
    private void setAsRingtone() {
        Song song = Preferences.getInstance().loadSongObject(this);
        if (song != null) {
            SongUtils.setAsRingtone(this, song);
        }
    }

    /**
     * Empty here. Subclasses override it to react after the playlist dialogs above finish.
     */
    protected void onAddSongToPlaylistInPlayback() {

    }
}
