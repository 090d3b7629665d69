// The start: `mvn -q test -Dtest=StartApp -Dmusic=<folder of audio files>` puts the host in place
// on that folder (Host.install), starts MainActivity under Robolectric, lets the library load and
// prints what the screen shows: the tab titles (the open one marked with "> "), then the rows of
// the open tab, one per line. Its name matches none of surefire's default test patterns, so a
// plain `mvn test` leaves it out.
package com.melsatro.host;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.fragment.TabFragment;
import com.melsatro.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String music = System.getProperty("music");
        if (music == null || music.isEmpty()) {
            fail("Pass the folder of audio files: mvn -q test -Dtest=StartApp -Dmusic=<folder>");
        }
        Host.install(new File(music));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        PagerAdapter tabs = pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            System.out.println((i == pager.getCurrentItem() ? "> " : "  ") + tabs.getPageTitle(i));
        }
        TabFragment tabFragment = (TabFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TabFragment.class.getSimpleName());
        Fragment open = tabFragment.getChildFragmentManager()
                .findFragmentByTag(Utils.getFragmentTag(R.id.viewpager, pager.getCurrentItem()));
        RecyclerView list = (RecyclerView) open.getView().findViewById(R.id.recycleList);
        RecyclerView.Adapter rows = list.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            TextView title = (TextView) row.itemView.findViewById(R.id.textTitle);
            TextView subtitle = (TextView) row.itemView.findViewById(R.id.textSubtitle);
            System.out.println(title.getText() + (subtitle != null ? " | " + subtitle.getText() : ""));
        }
    }
}
