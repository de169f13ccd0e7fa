/*
 * Drives the photo viewer Gallery132241_Content: its pages, the caption toggle that spans pages,
 * and share and set-as-wallpaper from the menu and from a long press. Setup opens it at index 2,
 * as a thumbnail tap would, and installs LegacyMediaStore so a wallpaper copy can get a MediaStore
 * row. Pages are reached through pagerAdapter.fragmentRefs, so only pages the pager has built can
 * be inspected. Photos are decoded off the main thread, so checks wait with idleUntil. Actions
 * that post work are followed by an idle of the main looper.
 */
package com.mivorio.dev703525.app757664;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.mivorio.dev703525.app757664.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private ActivityController<Gallery132241_Content> controller;
    private Gallery132241_Content activity;
    private Application app;

    /** Opens the viewer as a tap on the third thumbnail does. */
    @Before
    public void openAtThirdPhoto() {
        // Positions are zero-based, so 2 is the third photo; the next tests expect it to be the
        // blue one.
        Intent intent = new Intent().putExtra("index_position", 2);
        controller = Robolectric.buildActivity(Gallery132241_Content.class, intent).setup();
        activity = controller.get();
        app = activity.getApplication();
        // The provider is replaced after setup, before any test action can insert into MediaStore.
        LegacyMediaStore.install();
    }

    @Test
    public void viewerShowsEachPhotoWithItsTitleAndCaption() throws Exception {
        assertEquals(4, activity.pagerAdapter.getCount());
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals(16, activity.pager.getPageMargin());
        assertEquals(activity.getString(R.string.Gallery132241_activity_title), activity.getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // The viewer's theme is expected to resolve windowBackground to opaque black.
        assertEquals(0xFF000000, background.data);

        assertPage(2, "Blue", "A plain blue placeholder photo.");
        activity.pager.setCurrentItem(3);
        // Idling lets the pager build the page next to the new position before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(3, "Amber", "A plain amber placeholder photo.");
    }

    @Test
    public void captionsToggleOnEveryPageAndSurviveRecreation() {
        shadowOf(activity).clickMenuItem(R.id.captions);
        // The current page fades out; its neighbours change at once.
        assertEquals(View.GONE, captionPanel(1).getVisibility());
        assertEquals(View.GONE, captionPanel(3).getVisibility());
        assertEquals(View.VISIBLE, captionPanel(2).getVisibility());
        // One second is enough for the current page's fade to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, captionPanel(2).getVisibility());

        // Page 0 did not exist at the toggle yet starts hidden. The caption state is kept by the
        // activity, not only applied to the pages built at the time.
        activity.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captionPanel(0).getVisibility());

        // recreate() destroys the activity and builds it again from its saved state; both position
        // 0 and the hidden captions are expected to survive.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals(View.GONE, captionPanel(0).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.captions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, captionPanel(0).getVisibility());
        assertEquals(View.VISIBLE, captionPanel(1).getVisibility());
    }

    @Test
    public void shareActionAndLongPressShareTheCurrentPhoto() {
        MenuItem share = shadowOf(activity).getOptionsMenu().findItem(R.id.share);
        assertEquals(activity.getString(R.string.options_menu_share), share.getTitle().toString());
        assertNotNull(share.getIcon());
        // The share click starts a chooser wrapping ACTION_SEND; its stream is the provider URI of
        // the current photo's asset.
        shadowOf(activity).clickMenuItem(R.id.share);
        String expected = PROVIDER + PHOTO_DIR + "photo_blue.jpg";
        assertEquals(expected, stream(shadowOf(activity).getNextStartedActivity()));

        // The long-press dialog has two items: 0 sets the wallpaper (see the next test), 1 shares.
        AlertDialog menu = longPress(photo(2));
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        assertEquals(expected, stream(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void setAsWallpaperFromTheOptionsMenuCopiesTheCurrentPhoto() throws Exception {
        // Granting first skips the permission dialogs, so the click goes straight to copying.
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertArrayEquals(asset(app, PHOTO_DIR + "photo_blue.jpg"),
                read(new java.io.FileInputStream(wallpaperCopy("wallpaper.jpg"))));
        Intent attach = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach URI ends in 1 because LegacyMediaStore gives the first inserted row id 1.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());
    }

    @Test
    public void longPressWallpaperGoesThroughThePermissionFlow() {
        // Forcing the rationale makes the explanation dialog appear before any permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(longPress(photo(2))).clickOnItem(0);
        clickRationale(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(longPress(photo(2))).clickOnItem(0);
        clickRationale(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Cleared so the assertNull below sees only what the permission result starts.
        shadowOf(activity).clearNextStartedActivities();

        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED. On denial nothing
        // starts. The grant is also set on the app so a later permission check agrees with the
        // result.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {-1});
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {0});
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(activity).getNextStartedActivity()).getAction());
    }

    private void assertPage(int position, String title, String caption) throws Exception {
        // The position must be a page the pager has built, or this throws.
        View page = activity.pagerAdapter.fragmentRefs.get(position).get().getView();
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(caption, ((TextView) page.findViewById(R.id.caption)).getText().toString());
        final ImageView photo = photo(position);
        idleUntil(() -> photo.getDrawable() != null);
        Bitmap shown = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
        // ARGB_8888 is GlideConfiguration's format; Glide 3 decodes JPEGs as RGB_565 without it.
        assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
        // The 480x640 photo, scaled to fit Robolectric's 320x470 display.
        assertEquals(320, shown.getWidth());
        // 640 × 320 / 480 = 426.67, truncated to 426.
        assertEquals(426, shown.getHeight());
    }

    private ImageView photo(int position) {
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView().findViewById(R.id.photo);
    }

    private View captionPanel(int position) {
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView().findViewById(R.id.caption_panel);
    }

    /**
     * Unwraps the chooser, checks that it is a send, and returns its stream URI as text.
     */
    private static String stream(Intent chooser) {
        Intent send = chosen(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }
}
