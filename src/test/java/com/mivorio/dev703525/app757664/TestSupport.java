/*
 * Static helpers used by the viewer and store tests. Most of them perform an action and then idle
 * the main looper, so dialogs and posted clicks exist before the caller inspects them. idleUntil
 * polls background photo loads, longPress and clickRationale drive dialogs, and read, asset and
 * wallpaperCopy give the bytes and paths that copies are compared against. LegacyMediaStore stands
 * in for the media provider, and chosen unwraps chooser intents.
 */
package com.mivorio.dev703525.app757664;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: waiting on background loads, long presses, files and intents. */
final class TestSupport {

    /**
     * PROVIDER + PHOTO_DIR + a file name gives the content URI a shared photo is expected to have,
     * for example ending in photo_blue.jpg.
     */
    static final String PHOTO_DIR = "Gallery132241/gallery_757664_703525_132241/";
    static final String PROVIDER = "content://com.mivorio.dev703525.app757664.provider.FileAssetProvider/";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, for five seconds at the most. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 100 rounds of 50 ms give about five seconds. The condition is checked once more after
        // the loop, so a success on the last idle still passes.
        for (int wait = 0; wait < 100 && !condition.call(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached in time", condition.call());
    }

    /** Long-presses the view and returns the context menu that opens. */
    static AlertDialog longPress(View view) {
        // performLongClick returns true only when a listener handled the press.
        assertTrue(view.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // This casts to the framework AlertDialog, while clickRationale expects the
        // support-library AlertDialog; the two are different classes.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the permission rationale dialog that is showing. */
    static void clickRationale(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] read(InputStream in) throws IOException {
        // The stream passed in is closed here, even if reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int len; (len = input.read(buf)) != -1; ) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        }
    }

    static byte[] asset(Context context, String path) throws IOException {
        return read(context.getAssets().open(path));
    }

    static File wallpaperCopy(String name) {
        // The copy is expected in a fixed subfolder of the public Pictures directory.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Black Panther Wallpapers"), name);
    }

    /**
     * MediaStore as a device with legacy storage (the app's target) keeps it: a row may be added
     * with its file's path (_data), which Robolectric's own media provider refuses.
     */
    static final class LegacyMediaStore extends ContentProvider {
        /**
         * Row i has id i + 1, so ids start at 1 and match the order of inserts.
         */
        final List<String> paths = new ArrayList<>();

        static LegacyMediaStore install() {
            LegacyMediaStore store = new LegacyMediaStore();
            // Registering replaces whatever provider answers the MediaStore authority for this
            // test's resolver.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
            return store;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI, projection, selection and order are ignored. Only args[0] is matched
            // against stored paths, so null or empty args throw, and a path inserted twice gives
            // two rows.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i).equals(args[0])) {
                    cursor.addRow(new Object[] {i + 1});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The id returned is the new row count; for example, the first insert gives uri/1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The intent that a chooser wraps. */
    static Intent chosen(Intent chooser) {
        // Fails unless the intent is a chooser, then returns the intent it wraps.
        assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
