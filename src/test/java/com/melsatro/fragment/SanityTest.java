package com.melsatro.fragment;

import android.support.v7.widget.RecyclerView;

import com.melsatro.MusicTest;
import com.melsatro.R;
import com.melsatro.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class SanityTest extends MusicTest {
    @Test
    public void tracks() {
        MainActivity activity = start(MainActivity.class, null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleList);
        assertEquals(Arrays.asList("Aspen", "Birch", "Cedar"), titles(list));
    }
}
