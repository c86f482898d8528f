/*
 * Tests the set-as-wallpaper menu item. When storage permission is granted, the photo asset is
 * copied under Pictures/crocodile wallpaper/ with a new name for each copy, and an
 * ACTION_ATTACH_DATA chooser is started for a MediaStore image URI. Without the permission, it is
 * requested with code 2, and a rationale dialog comes first when one is due. When the chooser
 * can't resolve, the photo goes to WallpaperManager, or to an ACTION_SET_WALLPAPER picker if one
 * exists.
 */
package crocodile.wallpaper.queruhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperTest.Wallpaper.class)
public class WallpaperTest {
    /**
     * WRITE_EXTERNAL_STORAGE is the only permission these tests grant, request or expect.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Keeps the image that WallpaperManager receives. Robolectric's own shadow of it can't load on
     * SDK 35: it names a class that only later SDKs have.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * The field is static so a test can read what the app passed to its own WallpaperManager
         * instance. It keeps its value across tests unless reset.
         */
        static Bitmap image;

        @Implementation
        protected void setStream(final InputStream stream) {
            // Only the decoded image is kept, because the tests compare just its width and height.
            image = BitmapFactory.decodeStream(stream);
        }
    }

    /** Long-presses the thumbnail at {@code position} and chooses "set as wallpaper". */
    private static void setAsWallpaper(final AppCompatActivity gallery, final int position) {
        // Menu item 0 is set as wallpaper.
        shadowOf(ShareTest.longPress(gallery, position)).clickOnItem(0);
    }

    private static File copied(final String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "crocodile wallpaper/" + name);
    }

    private static void assertChooserFor(final AppCompatActivity gallery, final String copy, final int photo)
            throws Exception {
        final Intent chooser = shadowOf(gallery).getNextStartedActivity();
        final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        final int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking with grants checks that both flags are set and ignores any others.
        assertEquals(grants, attach.getFlags() & grants);
        assertArrayEquals(ShareTest.read(gallery.getAssets().open("Gallery96967/gallery_0/photo_" + photo + ".jpg")),
                ShareTest.read(new FileInputStream(copied(copy))));
    }

    @Test
    public void grantedCopiesEachPhotoUnderANewNameAndOffersTheChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        final AppCompatActivity gallery = AppStart.launch();
        setAsWallpaper(gallery, 0);
        assertChooserFor(gallery, "wallpaper.jpg", 0);
        // The second photo goes to wallpaper1.jpg. The check after it shows that wallpaper.jpg
        // still holds photo 0.
        setAsWallpaper(gallery, 1);
        assertChooserFor(gallery, "wallpaper1.jpg", 1);
        assertArrayEquals(ShareTest.read(gallery.getAssets().open("Gallery96967/gallery_0/photo_0.jpg")),
                ShareTest.read(new FileInputStream(copied("wallpaper.jpg"))));
    }

    @Test
    public void withoutPermissionItIsRequestedFirst() throws Exception {
        final AppCompatActivity gallery = AppStart.launch();
        setAsWallpaper(gallery, 2);
        final ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        // The permission request starts an activity of its own. It is taken off the queue here so
        // the later checks see only what the app starts.
        shadowOf(gallery).getNextStartedActivity(); // the host's permission dialog

        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denied result must start nothing. Only the granted result that follows starts the
        // chooser, for photo 2, the one long-pressed before the request.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertChooserFor(gallery, "wallpaper.jpg", 2);
    }

    @Test
    public void theRationaleDialogAsksForThePermission() throws Exception {
        final AppCompatActivity gallery = AppStart.launch();
        // When a rationale is due, the item must show a dialog and request nothing until its
        // positive button is pressed.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        final AlertDialog menu = ShareTest.longPress(gallery, 0);
        shadowOf(menu).clickOnItem(0);
        // The rationale is a support-library AlertDialog, unlike the platform AlertDialog the menu
        // uses, so it needs this cast.
        final android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                String.valueOf(((TextView) rationale.findViewById(android.R.id.message)).getText()));
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets any work the click posted run before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForTheChooserWallpaperManagerSetsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With checkActivities(true), starting an intent that no activity matches fails, so the
        // chooser can't start and the fallback runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final AppCompatActivity gallery = AppStart.launch();
        setAsWallpaper(gallery, 1);
        // photo_1.jpg: 240 x 360
        assertEquals(240, Wallpaper.image.getWidth());
        assertEquals(360, Wallpaper.image.getHeight());

        // The first ACTION_WALLPAPER_CHANGED broadcast must show the success toast. The second
        // must add none, so the toast count stays at 1.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withNoAppForTheChooserTheSystemPickerTakesOver() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        // Registers a resolvable picker for ACTION_SET_WALLPAPER, the intent that
        // hasFallbackHandler() resolves.
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        final AppCompatActivity gallery = AppStart.launch();
        // Cleared because the static field may still hold an image from another test; staying null
        // proves WallpaperManager wasn't used.
        Wallpaper.image = null;
        setAsWallpaper(gallery, 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        assertNull(Wallpaper.image);
    }
}
