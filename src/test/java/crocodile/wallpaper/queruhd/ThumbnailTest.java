/*
 * Tests the thumbnail path. The first grid cell must show the decoded 96 px asset, and that
 * drawable must be the very object in ImageLoader's cache, which a rebind reuses. A load task
 * whose view now carries another path's tag must fill the cache but leave the view empty.
 */
package crocodile.wallpaper.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTest {

    @Test
    public void gridThumbnailsLoadFromTheAssetsThenFromTheCache() throws Exception {
        final RecyclerView grid = (RecyclerView) AppStart.launch().findViewById(R.id.recycler);
        final ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail);
        final BitmapDrawable shown = (BitmapDrawable) first.getDrawable();
        // thumb_0.jpg: 96 px square, a red circle in the middle
        assertEquals(96, shown.getBitmap().getWidth());
        final int middle = shown.getBitmap().getPixel(48, 48);
        assertTrue(Color.red(middle) > 150 && Color.green(middle) < 100 && Color.blue(middle) < 100);
        // assertSame, not equals: the cell must hold the cached object that doInBackground put
        // there.
        assertSame(shown, ImageLoader.getInstance(grid.getContext()).cache.get("Gallery96967/gallery_0/thumb_0.jpg"));

        first.setImageDrawable(null);
        // Position 0 is already cached, so this rebind is expected to set the drawable straight
        // from the cache.
        grid.getAdapter().onBindViewHolder(grid.getChildViewHolder(grid.getChildAt(0)), 0);
        assertSame(shown, first.getDrawable());
        assertNull(first.getTag());
    }

    @Test
    public void aViewThatMovedOnToAnotherPathIsLeftAlone() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final String path = "Gallery96967/gallery_0/thumb_1.jpg";
        final ImageLoader loader = ImageLoader.getInstance(context);
        // The path is removed first, because the singleton cache might already hold it, and then
        // getThumbnail would return it without starting the task.
        loader.cache.remove(path);
        final ImageView view = new ImageView(context);
        final ThumbnailLoadTask task = new ThumbnailLoadTask(view, path);
        // The tag is set after the task is created and names a different path, as a recycled view
        // would.
        view.setTag("Gallery96967/gallery_0/thumb_2.jpg");

        assertNull(loader.getThumbnail(path, task));
        // get() waits for doInBackground, which fills the cache. idle() then runs onPostExecute,
        // whose tag check leaves the view unset.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loader.cache.get(path));
        assertNull(view.getDrawable());
    }
}
