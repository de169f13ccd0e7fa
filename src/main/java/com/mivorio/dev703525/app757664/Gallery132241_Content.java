/*
 * Shows a swipeable gallery of photos bundled as app assets, with one fragment per entry of the
 * photo file array, and lets the user toggle captions, share a photo or set it as wallpaper.
 * onCreate builds the pager and adapter. Page-change callbacks and the captions menu item push the
 * shared captionsVisible flag into live fragments, which the adapter tracks through weak
 * references. Sharing wraps a content URI for the asset in a chooser. Setting a wallpaper goes
 * through requestStoragePermission first; setAsWallpaper then copies the asset to public storage
 * and offers it to a Set-as chooser, falling back to WallpaperManager, and a broadcast receiver
 * confirms success.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery132241_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance; it is created once in the static initializer and used only for the
     * native-ad check.
     */
    private static MivorioActivity.ActivityHelper helper;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int WRITE_STORAGE_PERMISSION_REQUEST_CODE = 2;
    int selectedIndex;
    /**
     * When true, onCreate opens the pager at the index_position intent extra.
     */
    private boolean useIntentIndex;
    /**
     * Decided once per instance from the device; it gates the wallpaper menu items and every
     * wallpaper path.
     */
    private boolean wallpaperSupported;
    private boolean shareEnabled;
    private boolean captionsEnabled;
    /**
     * Registered in onCreate and unregistered in onDestroy; it is final so that both calls use the
     * same instance.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set just before a direct WallpaperManager write, so the receiver can tell this activity's
     * change from others and show a success toast.
     */
    private boolean wallpaperPending;
    /**
     * Current caption visibility, shared by all pages; it is saved under CaptionState and handed
     * to each new fragment.
     */
    private boolean captionsVisible;
    private DisplayOptions displayOptions;
    /**
     * Holds the request code for the rationale dialog's listener, which reads it after
     * requestStoragePermission has returned.
     */
    private int permissionRequestCode;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    public Gallery132241_Content() {
        this.selectedIndex = -1;
        this.useIntentIndex = true;
        this.wallpaperSupported = !DeviceCapabilities.isWallpaperUnsupported();
        this.shareEnabled = true;
        this.captionsEnabled = true;
        this.wallpaperReceiver = new WallpaperSetReceiver();
        this.wallpaperPending = false;
        // Only a starting value; onCreate replaces it from saved state or from captionsEnabled.
        this.captionsVisible = this.captionsEnabled;
        this.displayOptions = null;
    }

    static {
        Gallery132241_Content.helper = new MivorioActivity.ActivityHelper();
    }

    // Copies the photo asset into the public pictures folder and returns its file URI, or null when
    // the copy fails.
    private Uri exportPhoto(final int position, final boolean asWallpaper) {
        File file = null;
        final String photoPath = this.getPhotoPath(position);
        if (photoPath != "") {
            final Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                // Name and extension come from the last segment of the asset path, e.g.
                // .../sunset.png gives sunset and .png.
                String fileName = assetUri.getLastPathSegment();
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                // A wallpaper export keeps the extension but is renamed, so sunset.png is saved as
                // wallpaper.png, or as wallpaper1.png if that file exists.
                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                    else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExtension = ".jpg";
                }
                File publicExternalStorageDir;
                // getExternalStoragePublicDirectory exists from FROYO on; older releases build the
                // same Pictures subfolder by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    publicExternalStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Panther Wallpapers");
                }
                else {
                    publicExternalStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Panther Wallpapers");
                }
                // If the folder cannot be made, the copy below throws, and the method returns
                // null.
                if (!publicExternalStorageDir.exists()) {
                    publicExternalStorageDir.mkdirs();
                }
                String path = publicExternalStorageDir.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUrl(path, fileName, fileExtension);
                }
                Uri uri;
                if (path != null) {
                    uri = Uri.parse(path);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset throws here and is handled by the catch below.
                        copyAssetToFile(this.getResources().getAssets().openFd(photoPath), file);
                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, so setAsWallpaper may not find its MediaStore row yet
                        // and then inserts one itself.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        return uri;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // A failed or partial copy is removed, and no URI is returned for it.
                        file.delete();
                        return null;
                    }
                }
                return uri;
            }
        }
        return null;
    }

    // Appends a counter to the base name until no file with that name exists.
    private static String uniqueFileUrl(final String directory, final String baseName, final String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int i = 0;
        // Counting starts at 1 after the bare name, e.g. image.jpg, then image1.jpg, then
        // image2.jpg.
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Applies the caption state to the page at position, creating its fragment through the adapter
     * if needed. The bounds check matters because onPageScrolled also passes position + 1, which
     * equals getCount() on the last page and is then skipped.
     */
    private void setFragmentCaptions(final int position, final boolean captions, final boolean animate) {

        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.showCaption(captions, animate);
            }
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks, overwriting any existing content, and closes
     * both streams whether or not the copy succeeds. Any IOException, from copying or from
     * closing, is logged and rethrown to exportPhoto, which deletes the partial file.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        InputStream in = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            final byte[] array = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while (true) {

                // read returns -1 only at end of stream and may return fewer than 8192 bytes
                // before that, so only the bytes actually read are written.
                read = in.read(array);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(array, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Returns a chooser wrapping an ACTION_SEND for the photo, or null when sharing is off or the
     * position has no photo. The MIME type is always image/jpeg whatever the file extension, and
     * the stream URI is the FileAssetProvider authority followed by the asset path.
     */
    private Intent createShareIntent(final int position) {
        Intent share = null;
        Intent chooser = null;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                final String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev703525.app757664.provider.FileAssetProvider/" + photoPath));
                }
                else {
                    share = null;
                }
            }
            else {
                share = null;
            }
            chooser = null;
            if (share != null) {
                chooser = Intent.createChooser(share, this.getString(R.string.share_using));
            }
        }
        return chooser;
    }

    /**
     * Maps a pager position to its asset path, e.g. an entry a.jpg becomes
     * Gallery132241/gallery_757664_703525_132241/a.jpg. Out-of-range positions, including -1,
     * yield the empty string, which each caller here treats as no photo.
     */
    private String getPhotoPath(final int position) {
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery132241_photo_files);
        String photoPath = "";
        if (position >= 0) {
            if (position < photoFiles.length) {
                if (photoFiles[position] != "") {
                    photoPath = "Gallery132241" + "/" + "gallery_757664_703525_132241" + "/" + photoFiles[position];
                }
            }
        }
        return photoPath;
    }

    /**
     * Does nothing unless wallpaper is supported. On GINGERBREAD and later, or when
     * WallpaperHelper.supportsSetAs() holds, the photo is exported to public storage, given a
     * MediaStore content URI and offered to other apps through an ACTION_ATTACH_DATA chooser;
     * otherwise the asset is streamed straight into WallpaperManager.
     */
    private void setAsWallpaper(final int position) {
        Uri uri = null;
        if (this.wallpaperSupported) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAs()) {
                if (this.wallpaperSupported) {
                    final String photoPath = this.getPhotoPath(position);
                    if (photoPath != "") {
                        // wallpaperSupported is true inside this branch, so the export is always
                        // named as a wallpaper.
                        final Uri fileUri = this.exportPhoto(position, this.wallpaperSupported);
                        if (fileUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        final File file = new File(fileUri.getPath());
                        final String absolutePath = file.getAbsolutePath();
                        // Finds the exported file's MediaStore row by its absolute path in the
                        // DATA column; a row with _ID 42 gives a URI ending in /42.
                        final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]{ absolutePath }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                        }
                        else {
                            // If no row exists yet, e.g. because the media scan has not finished,
                            // one is inserted for the file.
                            if (file.exists()) {
                                final ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                                uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (uri != null) {
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the chosen app open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                this.startActivity(chooser);
                            }
                            catch (ActivityNotFoundException ex) {
                                // When no app can take the image, a wallpaper picker is opened if
                                // WallpaperHelper reports one; otherwise the asset is written
                                // directly.
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                }
                                else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Set before the write, so the receiver sees it when
                                                // the WALLPAPER_CHANGED broadcast arrives; it is
                                                // cleared on failure so that no success toast
                                                // follows.
                                                this.wallpaperPending = true;
                                                final InputStream ins = this.getResources().getAssets().open(photoPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(ins);
                                                }
                                                finally {
                                                    ins.close();
                                                }
                                            }
                                            catch (IOException ioe) {
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Without the set-as route, the asset is applied directly, with the same
                // pending-flag handling as the fallback above.
                final String photoPath = this.getPhotoPath(position);
                if (photoPath == "") {
                    return;
                }
                try {
                    this.wallpaperPending = true;
                    final InputStream ins = this.getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(ins);
                    }
                    finally {
                        ins.close();
                    }
                }
                catch (IOException ioe) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    this.wallpaperPending = false;
                }
            }
        }
    }

    /**
     * Writing to public Pictures needs WRITE_EXTERNAL_STORAGE. If it is already granted the
     * wallpaper is set at once; otherwise the result arrives in onRequestPermissionsResult under
     * WRITE_STORAGE_PERMISSION_REQUEST_CODE.
     */
    private void requestStoragePermission() {
        // Kept in a field because the dialog listener below reads it later, after this method has
        // returned.
        this.permissionRequestCode = WRITE_STORAGE_PERMISSION_REQUEST_CODE;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial the platform asks for a rationale, so a dialog explains the
            // need before the system prompt; otherwise the prompt is shown at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this).setMessage(this.getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            // Any other button dismisses without asking.
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Gallery132241_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery132241_Content.this.permissionRequestCode);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Gallery132241_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery132241_Content.this.permissionRequestCode);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }).create().show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
        else {
            // Already granted, so the wallpaper is set for the page shown now.
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    @Override
    protected final boolean isContentActivity() {
        return true;
    }

    @Override
    public final void onPageScrolled(final int position, final float offset, final int offsetPixels) {
        // During a swipe, the pages at position and position + 1 are both on screen, so both get
        // the current caption state without animation.
        this.setFragmentCaptions(position, this.captionsVisible, false);
        this.setFragmentCaptions(1 + position, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        this.pager.activeView = null;
        this.setFragmentCaptions(position, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    protected final String getActivityName() {
        return "Photo";
    }

    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Gallery132241_activity_title);
    }

    @Override
    protected final boolean isNativeAdEnabled() {
        return Gallery132241_Content.helper.isNativeAdEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected final int getThemeStyle() {
        // Maps each unpinned detail style to its pinned counterpart and keeps the background-image
        // choice; any other style passes through unchanged.
        int style = super.getThemeStyle();
        if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            style = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (style == R.style.DetailOverrides_UnpinnedNoImage) {
            style = R.style.DetailOverrides_PinnedNoImage;
        }
        return style;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int currentItem = this.pager.getCurrentItem();
        boolean handled;
        if (currentItem == -1) {
            handled = super.onContextItemSelected(menuItem);
        }
        else {
            // Group IDs match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
            // Group 2 is consumed with no action, and any other group goes to the superclass.
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (!this.wallpaperSupported) {
                        break;
                    }
                    // The wallpaper is set only after the storage permission check passes.
                    this.requestStoragePermission();
                    break;
                }
                case 3: {
                    if (this.shareEnabled) {
                        final Intent shareIntent = this.createShareIntent(currentItem);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 2: {
                    break;
                }
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.initializeViews();
        // Restored caption state wins over the default, and a missing key counts as visible.
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        else {
            this.captionsVisible = this.captionsEnabled;
        }
        // Must be set before getItem runs, since getItem passes displayOptions into every fragment
        // it creates.
        this.displayOptions = DisplayOptions.create(this);
        this.registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // The margin is 16dp, e.g. 32 px at density 2.0, truncated by the int cast.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            final Bundle extras = this.getIntent().getExtras();
            // A missing extra or a value of -1 keeps the first page; any other index is shown
            // without a scroll animation.
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        AdHelper.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // onContextItemSelected switches on group IDs 1 and 3; items are offered only for features
        // that are enabled.
        if (this.wallpaperSupported) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Share is added in code rather than from the menu resource, using the R.id.share ID that
        // onOptionsItemSelected handles.
        if (this.shareEnabled) {
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // Keeps share in the action bar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver left registered would hold on to the
        // destroyed activity.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            default: {
                handled = super.onOptionsItemSelected(menuItem);
                break;
            }
            case R.id.captions: {
                this.captionsVisible = !this.captionsVisible;
                final int currentItem = this.pager.getCurrentItem();
                // The visible page animates its caption change, while other live pages switch
                // without animation.
                this.setFragmentCaptions(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    // Pages whose fragments were destroyed or collected have cleared or missing
                    // references and are skipped; when they are created again, getItem hands them
                    // the new captionsVisible.
                    final WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
                    Fragment referent;
                    if (reference != null) {
                        referent = reference.get();
                    }
                    else {
                        referent = null;
                    }
                    final PhotoViewerFragment fragment = (PhotoViewerFragment)referent;
                    if (i != currentItem && fragment != null) {
                        fragment.showCaption(this.captionsVisible, false);
                    }
                }
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                handled = true;
                break;
            }

            case R.id.set_as_wallpaper: {
                // The storage permission comes first, and the wallpaper is set once it is granted.
                this.requestStoragePermission();
                handled = true;
                break;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case WRITE_STORAGE_PERMISSION_REQUEST_CODE: {
                // A denied or cancelled request, which has empty grantResults, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        // Uses the same CaptionState key and default of true as onCreate and onSaveInstanceState.
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Receives every WALLPAPER_CHANGED broadcast while the activity exists. It shows the success
     * toast only when wallpaperPending is set, that is after a direct WallpaperManager write from
     * this activity, and then clears the flag so one change gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery132241_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery132241_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Creates one PhotoViewerFragment per entry of the photo file array. On top of the
     * state-saving base adapter, it keeps a weak reference per position to the fragment last
     * instantiated there, so the captions toggle can reach live fragments without keeping
     * destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by position; entries stay in the map after destroyItem, but their references are
         * cleared.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int pos, Object object) {
            super.destroyItem(container, pos, object);

            WeakReference<Fragment> ref = fragmentRefs.get(pos);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // Read from resources on every call, so the count always matches the file array that
            // getPhotoPath uses.
            return Gallery132241_Content.this.getResources().getStringArray(R.array.Gallery132241_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            PhotoViewerFragment fragment = null;
            final Resources resources = Gallery132241_Content.this.getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery132241_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery132241_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery132241_photo_captions);
                if (photoFiles != null) {
                    if (titles != null) {
                        if (captions != null) {
                            fragment = PhotoViewerFragment.newInstance("Gallery132241" + "/" + "gallery_757664_703525_132241" + "/" + photoFiles[position], titles[position], captions[position], Gallery132241_Content.this.captionsVisible, Gallery132241_Content.this.displayOptions);
                        }
                    }
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the existing fragment for the position or a new one from
            // getItem; the old weak reference is then cleared and replaced, so the map points at
            // the current fragment.
            Object o = super.instantiateItem(container, position);

            if (o != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) o;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if(ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return o;
        }
    }
}
