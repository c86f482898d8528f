/*
 * Shows the photos bundled as app assets under "Gallery96967/gallery_0/" in a grid or list, and
 * lets the user open one, set it as wallpaper or share it. onCreate sizes square thumbnails from
 * the display and installs PhotoAdapter, whose view holders send taps to onPhotoSelected and build
 * a context menu whose item id is the adapter position. onContextItemSelected sends group 1 to the
 * wallpaper path, after a WRITE_EXTERNAL_STORAGE check that may finish in
 * onRequestPermissionsResult, and group 3 to a share intent. The wallpaper is set either directly
 * from the asset stream, or by copying the asset into the public Pictures folder, registering it
 * in MediaStore and offering an ACTION_ATTACH_DATA chooser. wallpaperPending is shared with
 * WallpaperReceiver so that a success toast follows a direct set.
 */
package crocodile.wallpaper.queruhd;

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

public class Gallery96967 extends AndromoActivity implements PhotoSelectionListener {

    /**
     * -1 means not yet initialised; onCreate replaces it with the result of
     * ActivityInit.initialize only while it still holds -1.
     */
    int parentId = -1;

    private int lastSelected = -1;

    /**
     * Set to true just before a direct setStream call and cleared on IOException or by the
     * receiver after it shows its toast. The receiver shows a toast only while this is true.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy, so it
     * only listens while the activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Photo index layout flavour.
     * <ul>
     *     <li>0 = Linear layout</li>
     *     <li>1 = Grid layout</li>
     * </ul>
     */
    private int layoutType = 1;
    /**
     * Set to 2 before storage permission is requested. The rationale dialog passes it as the
     * request code, and onRequestPermissionsResult handles it in case 2.
     */
    int pendingRequestCode;

    /**
     * The photo's adapter position, kept across the permission round trip so that
     * onRequestPermissionsResult can set the same photo once permission is granted.
     */
    private int selectedPosition;

    protected RecyclerView recyclerView;

    /**
     * Chosen in onCreate from layoutType: a GridLayoutManager with columnCount columns for 1,
     * otherwise a LinearLayoutManager.
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Photo index.
     */
    PhotoAdapter adapter;

    /**
     * Side length in pixels of each square thumbnail cell, derived in onCreate so that columnCount
     * cells fill the display width.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * Static and evaluated once when the class loads. The view holder, the context menu and both
     * wallpaper methods all read it.
     */
    private static boolean wallpaperAllowed = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareAllowed = true;
    /**
     * Used by isParentReachable to test whether the current design is "material".
     */
    private static AndromoActivity.DesignChecker reachabilityChecker = new AndromoActivity.DesignChecker();

    /**
     * Listens for system wallpaper changes and shows a success toast only when this activity has
     * flagged a direct set as pending, then clears the flag so later changes are silent.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the photo indicated by {@code photoPosition} to the pictures folder.
     *
     * @param photoPosition the index of the photo to copy.
     */
    private Uri copyAssetToPictures(final int photoPosition, final boolean setWallpaper) {
        // Stays null when the asset path is empty, the URI fails to parse or the copy throws, so
        // callers must handle a null result.
        Uri savedFile = null; // default error return value
        final String filePath = getPhotoPath(photoPosition);
        if (filePath != "") {
            // we have a valid path; let's copy
            final Uri uri = Uri.parse(filePath);
            if (uri != null) {
                final String lastSegment = uri.getLastPathSegment();
                // At first this holds only the extension part, for example ".jpg" from "sea.jpg".
                // Each branch below then overwrites it.
                String fileName = lastSegment.substring(lastSegment.lastIndexOf("."));
                String fileExt;
                // For a wallpaper the base name is "wallpaper" plus the source extension, so
                // "sea.png" becomes "wallpaper.png". Otherwise the whole last segment is the base
                // and its extension is appended again, so "sea.jpg" yields "sea.jpg.jpg".
                if (setWallpaper) {
                    if ((lastSegment != null) && (!"".equals(lastSegment))) {
                        fileExt = lastSegment.substring(lastSegment.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if ((lastSegment != null) && (!"".equals(lastSegment))) {
                        fileName = lastSegment;
                        fileExt = lastSegment.substring(lastSegment.lastIndexOf("."));
                    } else {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }
                // create folder where we want to store our files
                File galleryFolder;
                // From FROYO on, the public Pictures directory comes from the platform; older
                // builds assemble the same path by hand. Both end in a "crocodile wallpaper"
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    galleryFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "crocodile wallpaper");
                } else {
                    galleryFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "crocodile wallpaper");
                }
                // The result of mkdirs is not checked. A folder that cannot be created shows up
                // later as an IOException from copyStream, which makes this method return null.
                if (!galleryFolder.exists()) {
                    // create folder if it doesn't exist
                    galleryFolder.mkdirs();
                }
                String fileUri = galleryFolder.getAbsolutePath();
                if (fileUri != null) {
                    fileUri = uniqueFileUri(fileUri, fileName, fileExt);
                }
                Uri newFile = (fileUri != null) ? Uri.parse(fileUri) : null;
                File storageFile = null; // destination file
                if (newFile != null) {
                    storageFile = new File(newFile.getPath()); // create our destination file
                }
                if (storageFile != null) {
                    try {
                        // copy asset to a new file in external storage
                        copyStream(getResources().getAssets().openFd(filePath), storageFile);
                        // make file visible for user
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFile);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        newFile = null; // the copy failed: nothing to hand on
                    }
                }
                savedFile = newFile;
            }
        }
        return savedFile;
    }

    /**
     * Helper method locate the media content provider URI for a newly created image file.
     * If such a provider cannot be found (implying the file is no in public storage), a new
     * entry is created in the content provider and the URI path to this entry is returned.
     * @param context the context
     * @param file the file whose media provider URI is to be located
     * @return the location of the file in the content provider or {@code null} if the file does not exist
     */
    private static Uri findOrInsertMediaUri(final Context context, final File file) {
        String filePath = file.getAbsolutePath();
        // Looks up the MediaStore row whose DATA column equals this file's absolute path exactly,
        // fetching only its _ID.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The row id is appended to the images content URI; an id of 42 gives
                // EXTERNAL_CONTENT_URI followed by "/42".
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            // Runs on every return path above, so the cursor is closed whether a row was found,
            // inserted or neither.
            if (cursor != null) { cursor.close(); }
        }
    }

    /**
     * Generates a unique file name in the given folder.
     * @param folderPath the directory path for the file
     * @param fileName the base file name
     * @param fileExt the file extension (including the dot)
     * @return a file URI to the unique file name, including the directory path in {@code folderPath}.
     */
    private static String uniqueFileUri(final String folderPath, final String fileName, final String fileExt) {
        String fileNameExt = fileName + fileExt;
        File outFile = new File(folderPath, fileNameExt);
        // Appends a growing counter until a free name turns up. If wallpaper.jpg and
        // wallpaper1.jpg exist, i reaches 2 and the result ends in "wallpaper2.jpg".
        int i = 0;
        while (outFile.exists()) {
            i++;
            fileNameExt = fileName + i + fileExt;
            outFile = new File(folderPath, fileNameExt);
        }
        return "file://" + folderPath + File.separator + fileNameExt;
    }

    /**
     * Copies the contents of the given asset file descriptor into the given destination file.
     * @param source the source, accessed via an asset file descriptor
     * @param destination the destination file to copy the contents to
     * @throws IOException if one of the file operations ran into problems
     */
    private static void copyStream(final AssetFileDescriptor source, final File destination)
            throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // An 8 KB buffer; each read copies up to that many bytes and only bytesRead of them
            // are written.
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(source.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destination));
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            // Rethrows after logging so that copyAssetToPictures catches the failure and returns
            // null.
            throw ie;
        } finally {
            // The input is closed before the output. Closing the BufferedOutputStream flushes any
            // bytes still held in its buffer to the file.
            try {
                if (is != null) { is.close(); }
                if (os != null) { os.close(); }
            } catch (IOException ie) {
                ie.printStackTrace();
                throw ie;
            }
        }
    }

    /**
     * Retrieves the relative path to a photo by index.
     *
     * @param photoIdx index of the photo in the photo resource list
     * @return the relative path to the asset, or {@code ""}
     */
    private String getPhotoPath(final int photoIdx) {
        String path = "";
        // Reads the string array on every call. photoIdx must be a valid index or the array access
        // throws ArrayIndexOutOfBoundsException.
        String[] fileList = getResources().getStringArray(R.array.Gallery96967_photo_files);
        if (fileList[photoIdx] != "") {
            // The same asset prefix that PhotoAdapter uses for thumbnails, so a given position
            // refers to the same folder in both.
            path = "Gallery96967/gallery_0/" + fileList[photoIdx];
        }
        return path;
    }

    /**
     * Sets a photo as wallpaper, directly only on builds before GINGERBREAD when WallpaperHelper
     * does not prefer a chooser, and through setWallpaperViaChooser otherwise. It does nothing
     * while wallpaperAllowed is false.
     */
    private void setWallpaper(final int photoIdx) {
        if (wallpaperAllowed) {
            final boolean setDirectly = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
                    && (!WallpaperHelper.prefersChooser());
            if (setDirectly) {
                String filePath = getPhotoPath(photoIdx);
                if (filePath != "") {
                    try {
                        // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
                        // caused by this call finds the flag true and shows the toast.
                        wallpaperPending = true;
                        final InputStream stream = getResources().getAssets().open(filePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Reset on failure so that a later wallpaper change made elsewhere does
                        // not show a success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // let the user pick the application that sets the wallpaper
                setWallpaperViaChooser(photoIdx);
            }
        }
    }

    /**
     * Sets the currently selected photo as the system wallpaper, giving users the chance of choosing the application
     * used for the purpose.
     *
     * @param photoIdx the index tha photo to set
     */
    private void setWallpaperViaChooser(final int photoIdx) {
        if (wallpaperAllowed) {
            String filePath = getPhotoPath(photoIdx);
            if (filePath != "") {
                // wallpaperAllowed is true inside this branch, so the copy is always named
                // "wallpaper" plus its extension, with a counter added if needed.
                Uri imagePath = copyAssetToPictures(photoIdx, wallpaperAllowed);
                // Turns the copied file's path into a MediaStore content URI, which is what the
                // ATTACH_DATA intent carries with read and write grants.
                Uri mediaUri = (imagePath != null) ? findOrInsertMediaUri(this, new File(imagePath.getPath())) : null;
                if (mediaUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        // Throws ActivityNotFoundException when no activity handles the chooser.
                        // That case falls back to the helper's handler or, failing that, to a
                        // direct set from the asset stream.
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // If we do not have any wallpaper picker apps, we fall back to setting the wallpaper from assets
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.runFallback(this);
                        } else {
                            try {
                                if (filePath != "") {
                                    try {
                                        // Mirrors the direct path in setWallpaper. The flag is set
                                        // first so the receiver toasts once the change arrives.
                                        wallpaperPending = true;
                                        final InputStream stream = getResources().getAssets().open(filePath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ie) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ne) {
                                // ignored
                            }
                        }
                    }
                } else {
                    // Reached when the copy failed or no MediaStore URI could be found or inserted
                    // for it.
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens a photo from the list of photos in this directory.
     *
     * @param position index of the element to load
     */
    @Override
    public final void onPhotoSelected(final int position) {
        // open detail page
        try {
            // The detail activity is loaded by name. If the class cannot be found, the exception
            // is swallowed and the tap does nothing.
            final Class<?> contentActivityClass = Class.forName("crocodile.wallpaper.queruhd.Gallery96967_Content");
            final Intent contentActivityIntent = new Intent(this, contentActivityClass);
            contentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The receiving activity gets the adapter position under "index_position". It can be
            // NO_POSITION (-1) when the holder had no position at tap time.
            contentActivityIntent.putExtra("index_position", position);
            ActivityStarter.start(this, contentActivityIntent);
        } catch (ClassNotFoundException e) {
            // content activity not available
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery96967_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a resource array instead of being hard-coded.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent counts as reachable only when the checker reports the "material" design for
        // this activity.
        return reachabilityChecker.isDesign(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int selectedPos = item.getItemId();
        // The menu item ID carries the adapter position set in onCreateContextMenu; NO_POSITION
        // means the holder had no position and is passed to the superclass.
        if (selectedPos != RecyclerView.NO_POSITION) {
            // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
            // consumed with no action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperAllowed) {
                        pendingRequestCode = 2;
                        selectedPosition = selectedPos;
                        int permissionCheck = ContextCompat.
                                checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Without the permission, a rationale dialog is shown when the system asks
                        // for one; otherwise the request goes out directly. Either way the outcome
                        // arrives in onRequestPermissionsResult with code 2.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.
                                    shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery96967.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    pendingRequestCode);
                                        }
                                    }
                                };
                                // Only the positive button sends the request; cancel closes the
                                // dialog and the photo is not set.
                                new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // The literal 2 matches pendingRequestCode and the case in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            setWallpaper(selectedPosition);
                        }
                    }
                    // The event is reported as handled even when wallpaperAllowed is false and
                    // nothing happened.
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareAllowed) {
                        final Intent shareIntent;
                        if (shareAllowed) {
                            String uriString;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            // The MIME type is fixed at image/jpeg whatever the asset's extension
                            // is.
                            shareIntent.setType("image/jpeg");
                            String filePath = getPhotoPath(selectedPos);
                            if (filePath != "") {
                                // The stream URI is the app's FileAssetProvider authority followed
                                // by the asset path, for example
                                // ".../FileAssetProvider/Gallery96967/gallery_0/sea.jpg".
                                uriString = "content://crocodile.wallpaper.queruhd.provider.FileAssetProvider/"
                                        + filePath;
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));
                                startActivity(Intent.
                                        createChooser(shareIntent, getString(R.string.share_using)));
                            }
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; both must stay in step or the receiver
        // leaks or unregistering throws.
        registerReceiver(wallpaperReceiver, filter);

        if (parentId == -1) {
            parentId = ActivityInit.initialize(this);
        }

        setToolbarTitle(R.string.Gallery96967_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Starts from a third of the shorter side, then rounds the column count up and shrinks
            // cells to fill the width. For 1000x1600: min(333,533)=333, 1000/333=3, 3<3.003 gives
            // 4 columns, and cells are 1000/4=250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            // Item changes do not alter the RecyclerView's own size, which lets it skip
            // re-measuring itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing is added only to the grid layout.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);

        }

        // The banner is loaded whether or not the recycler view was found.
        BannerAds.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner again into the same container when the superclass signals a delayed ad
        // load.
        BannerAds.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        switch (requestCode) {
            // Both request paths in onContextItemSelected use code 2, so this case handles either
            // one.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The photo is set only when the first result is a grant. A cancelled request
                    // arrives with empty arrays and does nothing.
                    setWallpaper(selectedPosition);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setContentView() {
        // Supplies the layout holding the R.id.recycler and R.id.contentAdLayout views that
        // onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Feeds the photo index. It reads the thumbnail file names once, binds each cell to its asset
     * path through ImageLoader, and builds square view holders that report taps and context-menu
     * requests back to the activity.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;

        private final LayoutInflater inflater;

        /**
         * Positions from this array are used to index Gallery96967_photo_files in getPhotoPath, so
         * both arrays must list the photos in the same order.
         */
        int fileListRes = -1;

        Resources resources;

        String[] photoFiles;

        private int thumbSize;

        private PhotoSelectionListener clickListener;

        public PhotoAdapter(final Context context, final int itemSize, final PhotoSelectionListener selectedListener) {
            fileListRes = R.array.Gallery96967_photo_index_files;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once at construction, so getItemCount and the bound paths reflect the resource
            // array as it was then.
            photoFiles = resources.getStringArray(fileListRes);
            thumbSize = itemSize;
            clickListener = selectedListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, final int position) {
            PhotoViewHolder holder = (PhotoViewHolder) rawHolder;
            if (holder != null && holder.thumbnail != null) {
                final String path = "Gallery96967/gallery_0/" + photoFiles[position];
                ThumbnailLoadTask task =
                        new ThumbnailLoadTask(holder.thumbnail, path);
                // Add tag to ImageView which points to the file we expect to load there
                holder.thumbnail.setTag(path);
                // When the loader returns a drawable, it is shown immediately; otherwise the tag
                // stays set and the task handed to the loader remains the route for this cell.
                BitmapDrawable memoryBitmapDrawable = imageLoader.getThumbnail(path, task);
                if (memoryBitmapDrawable != null) {
                    // Thumbnail is available right away; set it
                    holder.thumbnail.setImageDrawable(memoryBitmapDrawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Inflated against the parent for layout params but not attached, as RecyclerView
            // attaches item views itself.
            View thumb = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(thumb, thumbSize, clickListener);
        }

        /**
         * Holds one square thumbnail. It sends taps to the selection listener and, when wallpaper
         * or share is allowed, builds a context menu tagged with its adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            private PhotoSelectionListener listener;

            ImageView thumbnail = null;

            public PhotoViewHolder(final View view, final int thumbnailSize, final PhotoSelectionListener clickListener) {
                super(view);
                listener = clickListener;
                view.setOnClickListener(this);
                // The context menu listener is attached only if at least one of its actions is
                // allowed.
                if (wallpaperAllowed || shareAllowed) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell of thumbnailSize pixels, so grid cells line up with the
                    // column width computed in onCreate.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void onClick(final View v) {
                if (listener != null) {
                    // May be RecyclerView.NO_POSITION (-1); the value is passed on unchanged.
                    final int position = getAdapterPosition();
                    listener.onPhotoSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View view,
                    final ContextMenu.ContextMenuInfo menuInfo) {
                // The position is used as the item id of each menu entry, and
                // onContextItemSelected reads it back through getItemId. It can be NO_POSITION,
                // which that method hands to the superclass.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperAllowed) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareAllowed) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
