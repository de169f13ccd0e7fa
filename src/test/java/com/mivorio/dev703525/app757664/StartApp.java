/*
 * Finds the app's launcher activity by resolving a MAIN/LAUNCHER intent limited to its own
 * package, then builds it with that intent. It waits until every file in the photo index has a
 * thumbnail drawable, or until about five seconds pass, and prints the screen, its title and each
 * file's load state.
 */
package com.mivorio.dev703525.app757664;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the Android host here, the way the launcher does, and prints
 * what the first screen shows. Not a test (the normal test run skips it); run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        // The first match is taken; a manifest with no launcher activity makes get(0) throw.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        RecyclerView grid = activity.findViewById(R.id.recycler);
        String[] files = activity.getResources().getStringArray(R.array.Gallery132241_photo_index_files);
        // Thumbnails are decoded in the background; give them a few seconds to arrive.
        for (int wait = 0; wait < 50 && loadedCount(grid) < files.length; wait++) {
            Thread.sleep(100);
            shadowOf(activity.getMainLooper()).idle();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title \"" + activity.getTitle() + "\"");
        System.out.println("Grid: " + grid.getChildCount() + " thumbnails");
        // Child i is paired with files[i]. This assumes the grid shows its children in file order
        // and has no more children than files, or the index goes out of range.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            System.out.println("  " + files[i] + ": " + (thumbnail.getDrawable() != null ? "loaded" : "not loaded"));
        }
    }

    /**
     * Only children the grid has attached are counted. If fewer are laid out than there are files,
     * the wait runs its full length.
     */
    private static int loadedCount(RecyclerView grid) {
        int loaded = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                loaded++;
            }
        }
        return loaded;
    }
}
