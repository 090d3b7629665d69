/*
 * The test opens the library, starts the theme screen, taps its third background picker, and
 * checks the stored theme number and the drawn background on the theme screen and again on the
 * main screen after it resumes.
 */
package com.melsatro.activity;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatro.R;
import com.melsatro.fragment.Library;
import com.melsatro.preferences.ThemePreferences;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ThemeActivityTest extends Library {
    /** The picked background is stored and shown on the theme screen and, on return, the library. */
    @Test
    public void pickedBackgroundIsStoredAndShown() {
        open();
        ThemeActivity theme = start(ThemeActivity.class, null);
        // The pickers are the second child of the toolbar's parent, and child 2 is the third
        // picker, which the assertions tie to theme 3 and bg_3.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) theme.findViewById(R.id.toolbar).getParent()).getChildAt(1);
        pickers.getChildAt(2).performClick();

        assertEquals(3, ThemePreferences.getInstance().getTheme(theme));
        assertEquals(R.drawable.bg_3, background(theme.findViewById(R.id.imgBackgroundTheme)));
        comeBack();
        assertEquals(R.drawable.bg_3, background(main.findViewById(R.id.imgBackgroundTheme)));
    }

    /**
     * Robolectric's drawable shadow records the resource id the drawable was created from, so the
     * test compares ids rather than pixels.
     */
    private static int background(android.view.View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
