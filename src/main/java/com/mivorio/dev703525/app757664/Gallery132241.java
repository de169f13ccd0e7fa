/*
 * Shows the photos named in a string-array resource as a grid of asset thumbnails, and offers
 * wallpaper and share actions when a thumbnail is long-pressed. PhotoAdapter turns each position
 * into an asset path and loads it through ImageLoader, and a tap starts the content activity with
 * that position. The wallpaper action passes a write-storage permission check, keeping the
 * position in selectedItemId so that onRequestPermissionsResult can use it later. applyAsWallpaper
 * copies the asset into the public pictures directory, finds or adds a MediaStore row for the copy
 * and offers it in an ACTION_ATTACH_DATA chooser. If no app handles that, it opens a wallpaper
 * picker or sets the image directly, and wallpaperPending lets the wallpaper-changed receiver
 * confirm the change. Sharing sends a content URI that FileAssetProvider resolves back to the
 * asset.
 */
package com.mivorio.dev703525.app757664;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery132241 extends MivorioActivity {

  /**
   * Supplies the grid cells: each cell is a square thumbnail holder, bound to one entry of the
   * photo index array.
   */
  public final class PhotoAdapter extends RecyclerView.Adapter {

    private ImageLoader imageLoader = null;

    int photoFilesRes = R.array.Gallery132241_photo_index_files;
    Resources resources = Gallery132241.this.getResources();
    /**
     * Read once when the adapter is built, and its length is the item count. Context menu
     * positions are later looked up in a second array, Gallery132241_photo_files, so the two
     * arrays must share order and length.
     */
    String[] photoFiles = resources.getStringArray(photoFilesRes);
    private Context context;

    public PhotoAdapter(Context context) {
      this.context = context;
      // Stored, but onCreateViewHolder inflates from the parent's context instead.
      inflater = LayoutInflater.from(context);
      imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
      ThumbnailHolder viewHolderSub = (ThumbnailHolder) viewHolder;
      if (viewHolderSub == null || viewHolderSub.thumbnail == null) {
        return;
      }
      // For example, an entry "a.jpg" gives "Gallery132241/gallery_757664_703525_132241/a.jpg".
      final String assetPath = "Gallery132241/gallery_757664_703525_132241" + "/" + photoFiles[position];
      ThumbnailCallback callback = new ThumbnailCallback(viewHolderSub.thumbnail, assetPath);
      // The path is set as the tag before loading and cleared only when loadDrawable returns a
      // drawable at once, so only a view still waiting for its image keeps the path as its tag.
      viewHolderSub.thumbnail.setTag(assetPath);
      BitmapDrawable bmp = imageLoader.loadDrawable(assetPath, callback);
      if (bmp != null) {
        viewHolderSub.thumbnail.setImageDrawable(bmp);
        viewHolderSub.thumbnail.setTag(null);
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
      ThumbnailHolder viewHolder = null;

      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      viewHolder = new ThumbnailHolder(view);
      return viewHolder;
    }

    private final LayoutInflater inflater;

    public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnCreateContextMenuListener {

      ImageView thumbnail = null;

      /**
       * Registers a context menu only when at least one action is available, and gives the
       * thumbnail a square size of thumbnailSize. onCreate computes that size before it creates
       * the adapter.
       */
      public ThumbnailHolder(View view) {
        super(view);
        view.setOnClickListener(this);
        if (canSetWallpaper || canShare) {
          view.setOnCreateContextMenuListener(this);
        }
        if (thumbnail == null) {
          thumbnail = view.findViewById(R.id.thumbnail);
          if (thumbnail != null) {
            LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
            thumbnail.setLayoutParams(lp);
          }
        }
      }

      @Override
      public void onClick(View view) {
        final Class<?> activityClass;
        final Intent intent;

        // The adapter position becomes the "index_position" extra, so the content activity opens
        // at the tapped photo.
        int index = getAdapterPosition();
        try {
          // The activity is found by name at run time, and if the class is missing the tap does
          // nothing.
          activityClass = Class.forName("com.mivorio.dev703525.app757664.Gallery132241_Content");
          intent = new Intent(Gallery132241.this, activityClass);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("index_position", index);
          ContentLauncher.launch(Gallery132241.this, intent);
        } catch (ClassNotFoundException e) {
        }
      }

      @Override
      public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // open our context menu on long press
        int index = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
          menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
          menu.add(3, index, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }

  /**
   * Shows the success toast only while a direct wallpaper set is pending, then clears the flag, so
   * other wallpaper changes produce no toast.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }

  }

  /**
   * Shared by every instance of the activity because it is static.
   */
  private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
  PhotoAdapter adapter;

  // Identifier and flag for calling the WRITE_SD_CARD permission
  private static final int WRITE_STORAGE_PERMISSION_REQUEST_CODE = 0x02;

  /**
   * The rationale dialog's OK button requests the permission with this code, so it is set before
   * the dialog is shown.
   */
  int permissionRequestCode;

  // Holds the index of the currently selected item for wallpaper/sharing
  // NB: Because of context menu and permission flows we may break the Activity lifecycle
  //     Account for that by storing the selected photo id if need be
  private int selectedItemId;

  @Override
  protected final boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String getActivityName() {
    return "Photo Index";
  }

  @Override
  @SuppressWarnings("boxing")
  protected final String getActivityTitle() {
    return getString(R.string.Gallery132241_activity_title);
  }

  @Override
  protected final boolean isNativeAdEnabled() {
    return helper.isNativeAdEnabled(this, "none");
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.photo_index_main);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(final MenuItem menuItem) {
    // The item id is the photo position that onCreateContextMenu stored.
    final int position = menuItem.getItemId();
    switch (position) {
      // An id of NO_POSITION carries no photo position, so the superclass handles it.
      case RecyclerView.NO_POSITION:
        return super.onContextItemSelected(menuItem);
      default:
        switch (menuItem.getGroupId()) {
          case 1:
            if (canSetWallpaper) {
              // Save off the id
              permissionRequestCode = WRITE_STORAGE_PERMISSION_REQUEST_CODE;
              // Kept in a field because, when a permission request is needed, the wallpaper is
              // applied later from onRequestPermissionsResult.
              selectedItemId = position;

              if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                  != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, a dialog explains the request and only its OK button
                // requests the permission. The break then leaves without applying the wallpaper,
                // which waits for the permission result.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                  String message = getString(R.string.file_save_permission_request);
                  DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                      switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                          ActivityCompat.requestPermissions(Gallery132241.this,
                              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                              permissionRequestCode);
                          break;
                        default:
                          break;
                      }
                    }
                  };
                  new AlertDialog.Builder(this).setMessage(message)
                      .setPositiveButton(android.R.string.ok, onClickListener)
                      .setNegativeButton(android.R.string.cancel, onClickListener)
                      .create().show();
                  break;
                }

                // Without a rationale the permission is requested at once, and applying the
                // wallpaper again waits for the result callback.
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_STORAGE_PERMISSION_REQUEST_CODE);
                break;
              }
              // The permission is already granted, so the wallpaper is applied right away.
              applyAsWallpaper(selectedItemId);
            }
            break;
          // Group 2 is accepted but does nothing; no menu item is added with this group.
          case 2:
            break;
          case 3:
            Intent chooser = null;
            if (canShare) {
              Intent intent = new Intent(Intent.ACTION_SEND);
              intent.setType("image/jpeg");
              // Share the selected photo through the asset content provider
              String assetPath = getPhotoAssetPath(position);
              // getPhotoAssetPath returns "" for an empty array entry, and in that case no chooser
              // is built or started.
              if (assetPath != "") {
                // FileAssetProvider removes the leading slash of this URI's path and gets back the
                // asset path, for example "Gallery132241/gallery_757664_703525_132241/a.jpg".
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev703525.app757664.provider.FileAssetProvider" + "/" + assetPath));
                chooser = Intent.createChooser(intent, getString(R.string.share_using));
              }
            }
            if (chooser != null) {
              startActivity(chooser);
            }
            break;
          default:
            return super.onContextItemSelected(menuItem);
        }
    }
    // Every handled group reports the item as consumed, including cases where nothing was started.
    return true;
  }

  int themeIndex = -1;

  private int lastIndex = -1;

  /**
   * Worked out once, when the instance is created, and read by the holders, the menu handler and
   * applyAsWallpaper.
   */
  private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean canShare = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // This registration is paired with unregisterReceiver in onDestroy.
    registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

    if (themeIndex == -1) {
      themeIndex = ThemeResolver.getThemeIndex(this);
    }

    initializeViews();

    recyclerView = findViewById(R.id.recycler);
    if (null != recyclerView) {
      // Size the thumbnails so that whole columns fill the display width
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      // Example for a 1080x1920 display: min(360, 640) = 360, columns = 1080/360 = 3, no
      // remainder, so the size stays 1080/3 = 360. For 1000x1920: min(333, 640) = 333, 1000/333 =
      // 3, but 3 < 3.003, so there are 4 columns and the size becomes 1000/4 = 250.
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / thumbnailSize;
      if (columnCount < ((double) display.getWidth() / (double) thumbnailSize)) {
        columnCount++;
      }
      thumbnailSize = display.getWidth() / columnCount;
      recyclerView.setHasFixedSize(true);
      switch (layoutType) {
        case LINEAR_LAYOUT:
          layoutManager = new LinearLayoutManager(this);
          break;
        case GRID_LAYOUT:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }
      recyclerView.setLayoutManager(layoutManager);

      // Created after thumbnailSize is known, because each holder reads that size when it is
      // built.
      adapter = new PhotoAdapter(this);
      if (layoutType == GRID_LAYOUT) {
        recyclerView.addItemDecoration(new GridItemDecoration(this));
      }
      recyclerView.setAdapter(adapter);
    }
    AdHelper.loadContentAd(this, findViewById(R.id.contentAdLayout));

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    boolean retVal = super.onCreateOptionsMenu(menu);

    return retVal;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int code, String[] permissions, int[] result) {
    switch (code) {
      case WRITE_STORAGE_PERMISSION_REQUEST_CODE:
        // An empty result array, as happens when the request is cancelled, leaves the wallpaper
        // unapplied.
        if ((result.length > 0) && (result[0] == PackageManager.PERMISSION_GRANTED)) {
          // Uses the position saved by onContextItemSelected before the request.
          applyAsWallpaper(selectedItemId);
        }
        break;
      default:
        super.onRequestPermissionsResult(code, permissions, result);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  private static final int LINEAR_LAYOUT = 0;
  private static final int GRID_LAYOUT = 1;
  private int thumbnailSize = 0;
  private int columnCount = 0;
  /**
   * Always GRID_LAYOUT as written, so onCreate picks the grid manager and adds the grid item
   * decoration.
   */
  private int layoutType = GRID_LAYOUT;

  /**
   * Sets the photo at the given position as wallpaper. On GINGERBREAD and later, or when
   * WallpaperHelper reports set-as support, it copies the photo and offers it to other apps,
   * returning whether or not that succeeds. Otherwise it streams the asset straight into
   * WallpaperManager.
   */
  private void applyAsWallpaper(int position) {
    if (canSetWallpaper) {
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsSetAs()) {
        if (canSetWallpaper) {
          String assetPath = getPhotoAssetPath(position);
          Uri uri = null;
          if (assetPath != "") {
            // Passing canSetWallpaper as asWallpaper makes the copy be named "wallpaper" plus the
            // asset's extension.
            Uri fileUri = copyPhotoToGallery(position, canSetWallpaper);
            if (fileUri == null) {
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }
            File file = new File(fileUri.getPath());
            String filePath = file.getAbsolutePath();
            // Lets see if the file has been added as a media image
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
              int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
              if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
              }
            }
            if (cursor != null) {
              cursor.close();
            }
            if (uri != null) {
              // Offer the saved image to apps that can use it, e.g. to set it as wallpaper
              Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(uri, "image/*");
              intent.putExtra("mimeType", "image/*");
              // Lets the receiving app read and write the MediaStore entry through the URI.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              Intent i = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
              // Needed because the chooser is started in a new task.
              i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              // Launch the intent
              try {
                startActivity(i);
              } catch (ActivityNotFoundException e) {
                // Let's fall back
                if (WallpaperHelper.hasWallpaperPicker()) {
                  WallpaperHelper.openWallpaperPicker(this);
                } else {
                  try {
                    if (assetPath != "") {
                      try {
                        // Set before setStream so the wallpaper-changed broadcast shows its toast,
                        // and cleared again if opening or setting the stream fails.
                        wallpaperPending = true;
                        InputStream ins = getResources().getAssets().open(assetPath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                          wpm.setStream(ins);
                        } finally {
                          ins.close();
                        }
                      } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException npe) {

                  }
                }
              }
            }
          }
        }
        return;
      }
      if (canSetWallpaper) {
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
          try {
            wallpaperPending = true;
            // The stream is closed in the finally block even if setStream throws.
            InputStream ins = getResources().getAssets().open(assetPath);
            WallpaperManager wpm = WallpaperManager.getInstance(this);
            try {
              wpm.setStream(ins);
            } finally {
              ins.close();
            }
          } catch (IOException ioe) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Maps a grid position to its full asset path, or to "" when the array entry is empty. It reads
   * Gallery132241_photo_files, not the adapter's index array.
   */
  private String getPhotoAssetPath(int position) {
    int photoFilesRes = R.array.Gallery132241_photo_files;
    Resources resources = Gallery132241.this.getResources();
    String[] photoFiles = resources.getStringArray(photoFilesRes);
    String photoPath = "";
    if (photoFiles[position] != "") {
      photoPath = "Gallery132241/gallery_757664_703525_132241" + "/" + photoFiles[position];
    }
    return photoPath;
  }

  private Uri copyPhotoToGallery(int position, boolean asWallpaper) {
    Uri fileUri = null;
    String assetFilePath = getPhotoAssetPath(position);
    if (assetFilePath != "") {
      Uri assetUri = Uri.parse(assetFilePath);
      if (assetUri != null) {
        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot, so "a.jpg" gives ".jpg". Wallpaper copies are named
        // "wallpaper" plus that extension, and other copies keep the asset's file name with the
        // extension added again.
        String extension = fileName.substring(fileName.lastIndexOf("."));
        String filename;
        if (asWallpaper) {
          if (fileName == null || "".equals(fileName)) {
            filename = "wallpaper";
            extension = ".jpg";
          } else {
            extension = fileName.substring(fileName.lastIndexOf("."));
            filename = "wallpaper";
          }
        } else {
          if (fileName == null || "".equals(fileName)) {
            filename = "image";
            extension = ".jpg";
          } else {
            filename = fileName;
          }
        }

        // Get a file
        final File picDirFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picDirFile = new File(Environment.getExternalStoragePublicDirectory(
              Environment.DIRECTORY_PICTURES), File.separator + "Black Panther Wallpapers");
        } else {
          picDirFile = new File(Environment.getExternalStorageDirectory()
              + File.separator + "Pictures" + File.separator
              + "Black Panther Wallpapers");
        }
        if (!picDirFile.exists()) {
          // Creates the subfolder, and any missing parent folders, on first use.
          picDirFile.mkdirs();
        }
        String picDir = picDirFile.getAbsolutePath();
        if (picDir != null) {
          String displayPath = uniqueFilePath(picDir, filename, extension);
          if (displayPath != null) {
            fileUri = Uri.parse(displayPath);
          }
          File file = null;
          if (fileUri != null) {
            file = new File(fileUri.getPath());
          }

          // Create a file in /sdcard folder
          if (file != null) {
            // Attempt to save, then tell the media scanner about the new file
            try {
              copyAssetToFile(getResources().getAssets().openFd(assetFilePath), file);
              // Tells the media scanner about the new file so it shows up in media apps.
              // applyAsWallpaper still queries MediaStore itself and inserts a row if none is
              // found.
              sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            } catch (IOException e) {
              e.printStackTrace();
              // A failed or partial copy is removed, and no URI is returned for it.
              file.delete();
              fileUri = null;
            }
          }
        }
      }
    }
    return fileUri;
  }

  /**
   * Returns a full path to a unique file starting with the given base name and
   * seeing if the name and extension exists in the base directory.  Increasing
   * integers are appended to the base name until an unused name is found.
   */
  private static String uniqueFilePath(String baseDir, String baseName, String extension) {

    // See if the base path is OK
    String fileName = baseName + extension;
    // Example: if "wallpaper.jpg" exists, it tries "wallpaper1.jpg", then "wallpaper2.jpg", and so
    // on until a name is free.
    File testFile = new File(baseDir, fileName);
    int appendix = 0;
    while (testFile.exists()) {
      appendix++;
      fileName = baseName + appendix + extension;
      testFile = new File(baseDir, fileName);
    }
    return "file://" + baseDir + File.separator + fileName;
  }

  /**
   * Copies a file from the source to the destination.
   */
  private static void copyAssetToFile(AssetFileDescriptor in, File dst) throws IOException {
    InputStream input = null;
    OutputStream output = null;
    try {
      input = new BufferedInputStream(in.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(dst));
      // Copies in 8192-byte chunks and writes only the len bytes that each read returned.
      byte[] buf = new byte[8192];
      int len;
      while ((len = input.read(buf)) != -1) {
        output.write(buf, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // The exception is rethrown so that copyPhotoToGallery deletes the partial file and returns
      // null.
      throw e;
    } finally {
      try {
        if (input != null) {
          // The input is closed before the output, and the output's close also flushes the
          // buffered bytes to the file.
          input.close();
        }
        if (output != null) {
          output.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Kept as one instance so that onDestroy unregisters the same receiver that onCreate registered.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();

  // Set while a wallpaper is being applied directly, so the change broadcast can confirm it
  private boolean wallpaperPending = false;
}
