/*
 * Walks from MainActivity's drawer to Settings and About. The intent each tap starts is used to
 * start that screen, so the screens get the extras the app really sends, and Settings' entries are
 * then checked for the screens they start.
 */
package com.melsatro.activity;

import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.fragment.Library;

import org.junit.Test;

import static org.junit.Assert.*;

public class SettingsActivityTest extends Library {
    /** Drawer → Settings, whose two entries open the theme and the rearrange tabs screens. */
    @Test
    public void settingsFromDrawerLeadToThemeAndRearrangeTabs() {
        open();
        drawer(R.id.nav_settings);
        // The intent MainActivity started is reused to start SettingsActivity under test.
        SettingsActivity settings = start(SettingsActivity.class, started(main, SettingsActivity.class));
        settings.findViewById(R.id.textTheme).performClick();
        // Only the started screen's class is checked; the theme and rearrange screens are not run.
        started(settings, ThemeActivity.class);
        settings.findViewById(R.id.textRearrangeTab).performClick();
        started(settings, RearrangeTabActivity.class);
    }

    /** Drawer → About, showing the app's name and version. */
    @Test
    public void aboutFromDrawerShowsNameAndVersion() {
        open();
        drawer(R.id.nav_about);
        AboutActivity about = start(AboutActivity.class, started(main, AboutActivity.class));
        assertEquals("Music Player", ((TextView) about.findViewById(R.id.textAppName)).getText().toString());
        // Both texts are compared as shown on screen, so a change to either string breaks this
        // check.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
    }
}
