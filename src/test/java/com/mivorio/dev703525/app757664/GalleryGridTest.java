/*
 * Drives the grid screen Gallery132241 under Robolectric: the thumbnails and column count, a tap
 * that opens the viewer, and the long-press menu whose first item sets a wallpaper and whose
 * second shares through the provider. The wallpaper tests cover the storage copy and its
 * MediaStore row, the WRITE_EXTERNAL_STORAGE request and rationale flow, and the fallbacks used
 * when no set-as handler exists. Every test starts from a freshly set-up activity.
 */
package com.mivorio.dev703525.app757664;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.mivorio.dev703525.app757664.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private LegacyMediaStore mediaStore;
    private Gallery132241 activity;
    private RecyclerView grid;

    @Before
    public void startFromLauncher() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // grid is laid out before each test.
        activity = Robolectric.buildActivity(Gallery132241.class).setup().get();
        app = activity.getApplication();
        grid = activity.findViewById(R.id.recycler);
        // Installed again before every test; the wallpaper test reads its paths list from index 0.
        mediaStore = LegacyMediaStore.install();
    }

    @Test
    public void gridShowsEveryThumbnailLoadedFromItsAsset() throws Exception {
        assertEquals(activity.getString(R.string.Gallery132241_activity_title), activity.getTitle().toString());
        // Robolectric's display is 320x470 px: a third of the shorter side gives 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        final String[] files = activity.getResources().getStringArray(R.array.Gallery132241_photo_index_files);
        // Every photo has a bound child, so the grid holds all items on screen at once.
        assertEquals(files.length, grid.getChildCount());
        // Thumbnails arrive later, from ImageLoader's background decode posted back to the main
        // thread, so the test idles until every cell has a drawable.
        idleUntil(() -> {
            for (int i = 0; i < files.length; i++) {
                if (thumbnail(i).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < files.length; i++) {
            // Position i must show files[i]: the pixel at (5, 5) of each thumbnail is compared
            // with the same pixel of the asset decoded directly.
            int expected = BitmapFactory.decodeStream(app.getAssets().open(PHOTO_DIR + files[i])).getPixel(5, 5);
            assertEquals(files[i], expected, ((BitmapDrawable) thumbnail(i).getDrawable()).getBitmap().getPixel(5, 5));
            // The thumbnail's layout width is the 80 px column width itself.
            assertEquals(80, thumbnail(i).getLayoutParams().width);
        }
    }

    @Test
    public void tapOpensTheViewerAtThatPhoto() {
        grid.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery132241_Content.class.getName(), started.getComponent().getClassName());
        // The viewer gets the tapped position, 2, as index_position; the default of -1 would show
        // that the extra was missing.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressSharesThePhotoThroughTheProvider() throws Exception {
        AlertDialog menu = longPress(grid.getChildAt(1));
        assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        // The context menu has two items: item 0 sets the wallpaper and item 1 shares.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);

        // The share is read out of the started chooser intent through chosen.
        Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Child 1 is photo_green.jpg. It is shared by provider uri rather than by file path, and
        // reading that uri back gives the asset's bytes.
        assertEquals(PROVIDER + PHOTO_DIR + "photo_green.jpg", stream.toString());
        assertArrayEquals(asset(app, PHOTO_DIR + "photo_green.jpg"), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersItsMediaStoreRow() throws Exception {
        // Storage permission is granted up front, so every copy in this test runs without a
        // request.
        shadowOf(app).grantPermissions(WRITE);
        // A copy that fails (a file stands where the folder goes) is reported, and nothing offered.
        java.io.File folder = wallpaperCopy("wallpaper.jpg").getParentFile();
        // The parent is made first, so that createNewFile can put a plain file at the folder's
        // path.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        shadowOf(longPress(grid.getChildAt(3))).clickOnItem(0);
        assertEquals(activity.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Deleting the blocking file lets the next attempt create the folder.
        assertTrue(folder.delete());

        shadowOf(longPress(grid.getChildAt(3))).clickOnItem(0);

        byte[] photo = asset(app, PHOTO_DIR + "photo_amber.jpg");
        assertArrayEquals(photo, read(new java.io.FileInputStream(wallpaperCopy("wallpaper.jpg"))));
        // Index 0 shows that the failed attempt sent no broadcast before this media scan request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        Intent attach = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The set-as intent carries a MediaStore row uri, row 1 for the first recorded path, not a
        // file uri.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());
        assertEquals(wallpaperCopy("wallpaper.jpg").getAbsolutePath(), mediaStore.paths.get(0));

        // A taken name gets the next number, and a row already in MediaStore is reused.
        mediaStore.paths.add(wallpaperCopy("wallpaper1.jpg").getAbsolutePath());
        // This copy lands in wallpaper1.jpg because wallpaper.jpg exists, and its path was
        // recorded in mediaStore before the copy.
        shadowOf(longPress(grid.getChildAt(3))).clickOnItem(0);
        assertArrayEquals(photo, read(new java.io.FileInputStream(wallpaperCopy("wallpaper1.jpg"))));
        // Row 2 matches the recorded path's position, one past its index in paths, just as row 1
        // did for index 0.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"),
                chosen(shadowOf(activity).getNextStartedActivity()).getData());
    }

    @Test
    public void wallpaperWaitsForTheStoragePermission() {
        // Without the permission and no rationale wanted, it is requested; a denied or empty result
        // applies nothing, a granted one applies the wallpaper.
        shadowOf(longPress(grid.getChildAt(0))).clickOnItem(0);
        assertEquals(Arrays.asList(WRITE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Request code 2 is the code that the results below are delivered with.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Anything started so far is cleared, so the null check below sees only what the results
        // themselves start.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        // An empty result, as delivered when the request is interrupted, must also be ignored.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The shadow is granted too, to match the granted result delivered next.
        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(activity).getNextStartedActivity()).getAction());
    }

    @Test
    public void rationaleDialogAsksAgainOnlyOnOk() {
        // With a rationale wanted, choosing the wallpaper shows the rationale dialog instead of
        // requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(longPress(grid.getChildAt(0))).clickOnItem(0);
        clickRationale(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(longPress(grid.getChildAt(0))).clickOnItem(0);
        clickRationale(AlertDialog.BUTTON_POSITIVE);
        // OK requests the permission with the same code, 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutASetAsHandlerTheWallpaperPickerOrWallpaperManagerSetsIt() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // checkActivities(true) makes intents that no activity resolves fail to start.
        shadowOf(app).checkActivities(true);
        shadowOf(longPress(grid.getChildAt(0))).clickOnItem(0);
        // No picker either: the photo goes to WallpaperManager, and its change broadcast confirms it.
        assertNotNull(shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM));
        // The test sends the change broadcast itself and idles the main looper, so the activity's
        // receiver runs and shows the success toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        IntentFilter picker = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // CATEGORY_DEFAULT is added because implicit intents resolve only to activities that
        // declare the default category.
        picker.addCategory(Intent.CATEGORY_DEFAULT);
        android.content.ComponentName pickerActivity = new android.content.ComponentName("wallpaper.picker", "Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(pickerActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(pickerActivity, picker);
        shadowOf(longPress(grid.getChildAt(0))).clickOnItem(0);
        // Once a picker is present, it is started instead of WallpaperManager being used.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private ImageView thumbnail(int position) {
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }
}
