package android.app.wallpaper;

/**
 * Host workaround, not app code: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36
 * class, which SDK 35's android-all lacks, so WallpaperManager can't be created without it.
 */
public final class WallpaperDescription {
}
