/*
 * Exercises the asset-serving provider only through the application's ContentResolver, with uris
 * built from PROVIDER and PHOTO_DIR. One test checks an existing photo's MIME type, query row and
 * opened bytes against the asset read directly. The other checks that a missing asset still gets a
 * named row but no size, and that both open calls fail with the same formatted message.
 */
package com.mivorio.dev703525.app757664;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.Arrays;

import static com.mivorio.dev703525.app757664.TestSupport.*;
import static org.junit.Assert.*;

/** The provider as other apps reach it: through a content resolver and the manifest's authority. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri photo = Uri.parse(PROVIDER + PHOTO_DIR + "photo_red.jpg");
    private final Uri missing = Uri.parse(PROVIDER + PHOTO_DIR + "missing.jpg");

    @Test
    public void servesTheAssetAndDescribesIt() throws Exception {
        byte[] bytes = asset(RuntimeEnvironment.getApplication(), PHOTO_DIR + "photo_red.jpg");
        assertEquals("image/jpeg", resolver.getType(photo));
        try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
            // The column order is part of the contract, since the reads below use indexes 0 to 3.
            assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA), Arrays.asList(cursor.getColumnNames()));
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_red.jpg", cursor.getString(0));
            // SIZE must equal the byte count of the asset read independently.
            assertEquals(bytes.length, cursor.getLong(1));
            assertEquals("image/jpeg", cursor.getString(2));
            // DATA holds just the file name here, not a full path.
            assertEquals("photo_red.jpg", cursor.getString(3));
        }
        AssetFileDescriptor file = resolver.openAssetFileDescriptor(photo, "r");
        assertArrayEquals(bytes, read(file.createInputStream()));
        AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(photo, "image/*", null);
        // The typed open must report the whole asset's length; the descriptor is closed because it
        // is never read.
        assertEquals(bytes.length, typed.getLength());
        typed.close();
    }

    @Test
    public void anAssetThatIsNotThereHasNoSizeAndCannotBeOpened() {
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // A missing asset drops the SIZE column entirely, so getColumnIndex gives -1, while
            // the row and its display name remain.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        // The expected message is the unable_to_open_file string formatted with the missing uri.
        String message = RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing);
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(missing, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
