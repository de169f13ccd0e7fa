/*
 * Decides how a wallpaper is applied. Every device except Amazon ones uses the "set as" chooser,
 * and hasWallpaperPicker checks, through the application's package manager, whether the system
 * picker intent resolves.
 */
package com.mivorio.dev703525.app757664;

import android.app.Activity;
import android.content.Intent;

/**
 * How a wallpaper is set: through the "set as" chooser, or the system's wallpaper picker.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** Wallpaper goes through the "set as" chooser wherever wallpaper is supported. */
    public static boolean supportsSetAs() {
        return !DeviceCapabilities.isWallpaperUnsupported();
    }

    /** Whether an activity handles ACTION_SET_WALLPAPER. */
    public static boolean hasWallpaperPicker() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void openWallpaperPicker(Activity activity) {
        // Nothing is resolved here; hasWallpaperPicker tells beforehand whether this intent has a
        // handler.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
