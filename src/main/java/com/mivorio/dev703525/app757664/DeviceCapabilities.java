package com.mivorio.dev703525.app757664;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * What the device offers: its app store, and whether wallpapers can be set.
 */
public final class DeviceCapabilities {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private DeviceCapabilities() {
    }

    public static boolean isAmazon() {
        // Case is ignored, so a manufacturer of "AMAZON" or "amazon" also counts.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Converts a Google Play sublink to Amazon's form: "details?id=P" becomes "android?p=P",
     * "developer?id=N" and "dev?id=N" become "android?s=N"; anything else gives "".
     */
    public static String toAmazonLink(String subLink) {
        if (subLink.startsWith("details?id=")) {
            return "android?p=" + subLink.substring("details?id=".length());
        }
        if (subLink.startsWith("developer?id=")) {
            return "android?s=" + subLink.substring("developer?id=".length());
        }
        if (subLink.startsWith("dev?id=")) {
            return "android?s=" + subLink.substring("dev?id=".length());
        }
        return "";
    }

    /** Neither an Amazon device nor one with Google Play's store app. */
    public static boolean isOtherStore() {
        if (isAmazon()) {
            return false;
        }
        // A lookup that finds the package means Play's store app is installed. Only the
        // NameNotFoundException raised when it is absent marks the device as using another store.
        try {
            MivorioApplication.getInstance().getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** The market:// link of the sublink when an installed app handles it, else null. */
    public static String getStoreLink(Context context, String subLink) {
        String link = "market://" + subLink;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return intent.resolveActivity(context.getPackageManager()) != null ? link : null;
    }

    /** Views the uri, or the fallback when no activity handles the uri. */
    public static void openUri(Context context, String uri, String fallback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(fallback));
        }
        context.startActivity(intent);
    }

    public static boolean isWallpaperUnsupported() {
        return isAmazon();
    }
}
