/*
 * Serves files packed in the app's assets through a content provider, treating the URI path
 * without its leading slash as the asset path. The AssetManager is captured in onCreate, and
 * openAssetFile and openTypedAssetFile both open the asset's descriptor through it. query returns
 * one row with the name, MIME type and data columns, and adds a size column only when the asset's
 * length could be read. Inserts, updates, deletes and openFile do nothing, and getType answers
 * image/jpeg for every URI.
 */
package com.mivorio.dev703525.app757664;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Allows file assets to be read as a content provider
 */
public class FileAssetProvider extends ContentProvider {

  /**
   * Both open methods wrap this localized message, which contains the URI, in the
   * FileNotFoundException they throw.
   */
  private static String openFailureMessage(Uri uri) {
    return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
  }

  /**
   * Set in onCreate and read by every open and query call, so those calls rely on onCreate having
   * run first.
   */
  private AssetManager assets;

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // No impl
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    // The answer does not depend on the path, and query puts the same value in its MIME type
    // column.
    return "image/jpeg";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // No impl
    return null;
  }

  @Override
  public boolean onCreate() {
    assets = getContext().getAssets();
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    String path = uri.getPath();

    // Strip off leading /
    path = path.substring(1);
    if (path == null) {
      throw new FileNotFoundException(openFailureMessage(uri));
    }

    try {
      // An IOException from openFd, such as an asset name that is not found, reaches the caller as
      // FileNotFoundException.
      return assets.openFd(path);
    } catch (IOException e) {
      throw new FileNotFoundException(openFailureMessage(uri));
    }
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) {
    // No impl
    return null;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
    // Works the same way as openAssetFile: the MIME filter and options are ignored and the asset
    // is opened by its path.
    String path = uri.getPath();

    // Strip off leading /
    path = path.substring(1);
    if (path == null) {
      throw new FileNotFoundException(openFailureMessage(uri));
    }

    try {
      return assets.openFd(path);
    } catch (IOException e) {
      throw new FileNotFoundException(openFailureMessage(uri));
    }
  }

  /**
   * Returns an MatrixCursor for the requested URI
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    String path = uri.getPath();

    // Strip off leading /
    path = path.substring(1);

    // The size stays 0 if the asset cannot be opened, and a zero size removes the SIZE column from
    // the cursor.
    long size = 0;

    if (path != null) {
      try {
        AssetFileDescriptor afd = assets.openFd(path);
        if (afd != null) {
          size = afd.getLength();
          // The descriptor is opened only to read its length, so it is closed here at once.
          afd.close();
        }
      } catch (IOException e) {
        // Silently fail; we'll report a zero length file
      }
    }

    final String[] jpgProjectionArray;
    // The column list and the row values below must keep the same order, so both switch on the
    // same size test.
    if (size == 0) {
      jpgProjectionArray = new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
          MediaStore.MediaColumns.DATA};
    } else {
      jpgProjectionArray = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
          MediaStore.MediaColumns.DATA};
    }
    MatrixCursor returnCursor = new MatrixCursor(jpgProjectionArray);

    if (size == 0) {
      // Both the display name and the DATA column get the URI's last segment, for example "a.jpg".
      returnCursor.addRow(new Object[] {uri.getLastPathSegment(), getType(uri), uri.getLastPathSegment()});
    } else {
      returnCursor.addRow(new Object[] {uri.getLastPathSegment(), size, getType(uri), uri.getLastPathSegment()});
    }

    return returnCursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // No impl
    return 0;
  }
}
