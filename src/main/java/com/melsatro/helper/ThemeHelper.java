/*
 * Picks the background image of an ImageView from the stored theme number. Values 1 to 10 each
 * select the drawable with the same number, so theme 3 gives bg_3.
 */
package com.melsatro.helper;

import android.content.Context;
import android.widget.ImageView;

import com.melsatro.R;
import com.melsatro.preferences.ThemePreferences;

public class ThemeHelper {
    public static void setTheme(Context context, ImageView img) {
        //Set theme here
        int theme = ThemePreferences.getInstance().getTheme(context);
        // The theme is read from preferences on every call, so a changed setting shows the next
        // time this runs. A value such as 0 or 11 matches no case, and the view keeps whatever
        // image it already had.
        switch (theme) {
            case 1:
                img.setImageResource(R.drawable.bg_1);
                break;
            case 2:
                img.setImageResource(R.drawable.bg_2);
                break;
            case 3:
                img.setImageResource(R.drawable.bg_3);
                break;
            case 4:
                img.setImageResource(R.drawable.bg_4);
                break;
            case 5:
                img.setImageResource(R.drawable.bg_5);
                break;
            case 6:
                img.setImageResource(R.drawable.bg_6);
                break;
            case 7:
                img.setImageResource(R.drawable.bg_7);
                break;
            case 8:
                img.setImageResource(R.drawable.bg_8);
                break;
            case 9:
                img.setImageResource(R.drawable.bg_9);
                break;
            case 10:
                img.setImageResource(R.drawable.bg_10);
                break;
        }
    }
}
