package com.melsatro.utils;

import android.graphics.drawable.Drawable;

/**
 * Drawable state helpers.
 */
public class DrawableUtils {

    private static final int[] EMPTY_STATE = new int[]{};

    /**
     * Clears the drawable's state (pressed, focused...). A null drawable, e.g. a FrameLayout with
     * no foreground, is left alone.
     */
    public static void clearState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(EMPTY_STATE);
        }
    }
}
