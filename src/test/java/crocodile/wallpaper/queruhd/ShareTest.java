/*
 * Tests the long-press menu of a grid cell and its Share item. The share must go out as an
 * image/jpeg ACTION_SEND inside a chooser. Its stream URI must resolve through FileAssetProvider
 * to the exact bytes of the full photo asset. A menu item whose id is -1 must start nothing.
 */
package crocodile.wallpaper.queruhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /** Long-presses the thumbnail at {@code position}: the context menu that the host shows. */
    static AlertDialog longPress(final AppCompatActivity gallery, final int position) {
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
        // The menu is taken to be the latest dialog shown after performLongClick().
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static byte[] read(final InputStream stream) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        // Reads until read() returns -1 at end of stream, and keeps only the n bytes each call
        // filled.
        for (int n; (n = stream.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        // read() closes the stream itself, so callers pass in a freshly opened one.
        stream.close();
        return bytes.toByteArray();
    }

    @Test
    public void shareSendsTheFullPhotoThroughTheProvider() throws Exception {
        final AppCompatActivity gallery = AppStart.launch();
        final AlertDialog menu = longPress(gallery, 1);
        assertEquals("Photo", String.valueOf(shadowOf(menu).getTitle()));
        assertEquals("Set as wallpaper", String.valueOf(((MenuItem) menu.getListView().getItemAtPosition(0)).getTitle()));
        assertEquals("Share", String.valueOf(((MenuItem) menu.getListView().getItemAtPosition(1)).getTitle()));

        // Share sits at index 1, as the title checks above confirm; index 0 is set as wallpaper.
        shadowOf(menu).clickOnItem(1);
        final Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        final Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Comparing whole byte arrays proves the provider serves the asset unchanged.
        assertArrayEquals(read(gallery.getAssets().open("Gallery96967/gallery_0/photo_1.jpg")),
                read(gallery.getContentResolver().openInputStream(stream)));
        assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));

        try {
            // Appending gives a path such as .../photo_1.jpg/missing.jpg, which names no asset, so
            // opening it must throw.
            gallery.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
            fail();
        } catch (FileNotFoundException expected) {
            // no such asset
        }
    }

    @Test
    public void anItemWithNoPositionStartsNothing() throws Exception {
        final AppCompatActivity gallery = AppStart.launch();
        // The item has group 3 and id -1. The test expects onContextItemSelected to return false
        // and no activity to start.
        assertFalse(gallery.onContextItemSelected(new RoboMenu().add(3, -1, 0, "Share")));
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
