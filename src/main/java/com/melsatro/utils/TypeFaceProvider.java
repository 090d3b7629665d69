/*
 * Caches typefaces by name in one static map shared by all callers. The whole lookup and load runs
 * under the map's lock, so two threads asking for the same new name load the file only once.
 */
package com.melsatro.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads assets/fonts/<name>.ttf once and hands the same Typeface to every later call.
 */
public class TypeFaceProvider {

    /**
     * Keyed by the bare name, without the "fonts/" prefix or ".ttf" suffix.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getTypeFace(Context context, String name) {
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
                typefaces.put(name, typeface);
            }
            return typeface;
        }
    }
}
