/*
 * Reads the theme index from the integer resource theme_index; MivorioActivity compares it with
 * THEME_BACKGROUND_IMAGE to pick its style.
 */
package com.mivorio.dev703525.app757664;

import android.content.Context;

/**
 * Reads the app's theme setting.
 */
public final class ThemeResolver {

    /** Theme index of the style with a background image; any other index is the plain style. */
    public static final int THEME_BACKGROUND_IMAGE = 1;

    private ThemeResolver() {
    }

    public static int getThemeIndex(Context context) {
        return context.getResources().getInteger(R.integer.theme_index);
    }
}
