package com.melsatro;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.melsatro.abstract_class.BaseActivity;
import com.melsatro.host.Host;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests: three tagged silent songs in a temporary music folder, put in the media
 * store stand-in by Host.install before each test.
 * <pre>
 * title  artist album genre length folder
 * Cedar  Mira   North Rock  1 s    music/
 * Aspen  Zed    South Jazz  2 s    music/
 * Birch  Mira   East  Rock  3 s    music/sub/
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MusicTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File music;
    protected Host host;

    @Before
    public void installHost() throws Exception {
        music = temp.newFolder("music");
        song("song1.mp3", new File(music, "cedar.mp3"), "Cedar", "Mira", "North", "Rock", "2001", "1");
        song("song2.mp3", new File(music, "aspen.mp3"), "Aspen", "Zed", "South", "Jazz", "2002", "1");
        song("song3.mp3", new File(music, "sub/birch.mp3"), "Birch", "Mira", "East", "Rock", "2003", "2");
        // Process-wide flags outlive an activity, and the tests share one process.
        GlobalVariable.shouldShowRateDialog = false;
        GlobalVariable.isShouldRefreshPlaylist = false;
        GlobalVariable.isShouldRefreshAllList = false;
        GlobalVariable.isChangeTabOnSetting = false;
        GlobalVariable.isUserChangeTheme = false;
        ReflectionHelpers.setStaticField(BaseActivity.class, "sessionDepth", 0);
        // Glide's engine is process-wide too: a load whose result was still queued on the main
        // looper when a test ended stays in progress, and later loads of that image wait on it.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        host = Host.install(music);
    }

    /** Copies a silent MP3 of the test resources to target and tags it. */
    protected static void song(String resource, File target, String title, String artist, String album,
                               String genre, String year, String track) throws Exception {
        target.getParentFile().mkdirs();
        try (InputStream in = MusicTest.class.getResourceAsStream("/audio/" + resource)) {
            Files.copy(in, target.toPath());
        }
        AudioFile file = AudioFileIO.read(target);
        Tag tag = file.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        tag.setField(FieldKey.YEAR, year);
        tag.setField(FieldKey.TRACK, track);
        file.commit();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, android.content.Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        Host.idle();
        return activity;
    }

    /** The text of each row's textTitle, binding every row of the list's adapter. */
    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.textTitle)).getText().toString());
        }
        return titles;
    }

    /** A bound view of row i of the list, as the list would show it. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }
}
