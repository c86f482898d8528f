/*
 * Robolectric test that starts the launcher activity named by the manifest and checks the
 * resulting grid. It uses the grid's title, item count, span count and cell width. launch() and
 * thumbnailsShown() are reused by the other tests, which all begin from this same grid.
 */
package crocodile.wallpaper.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: the launcher screen of the package, with its thumbnails
 * loaded. Prints the title and the photo count and renders the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Returns the launcher activity after setup() once thumbnails show, or after at most 500
     * rounds of 10 ms, about five seconds. It doesn't fail by itself when they never appear; the
     * callers' asserts do.
     */
    static AppCompatActivity launch() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is looked up from the launch intent's component, so the test follows whichever
        // activity the manifest marks as launcher.
        final Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, intent).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // Thumbnails decode on AsyncTask threads. The sleep gives them time to finish, and idle()
        // then runs their onPostExecute on the paused main looper.
        for (int i = 0; i < 500 && !thumbnailsShown(grid); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static boolean thumbnailsShown(final RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        // An empty grid counts as not shown, so launch() keeps waiting until at least one cell has
        // been laid out.
        return grid.getChildCount() > 0;
    }

    @Test
    public void start() throws Exception {
        final AppCompatActivity activity = launch();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        final String title = String.valueOf(activity.getSupportActionBar().getTitle());
        final int photos = grid.getAdapter().getItemCount();
        System.out.println("Screen: " + title + "; photos in the grid: " + photos);

        assertEquals("Crocodile Wallpapers", title);
        assertEquals(3, photos);
        assertTrue(thumbnailsShown(grid));
        // All three items fit on the screen, so each one has a child view.
        assertEquals(3, grid.getChildCount());
        // 320 px wide: a third is 106 px, which leaves a remainder, so 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(80, grid.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);

        final View window = activity.getWindow().getDecorView();
        final Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The target/ path is relative to the test run's working directory. The stream is closed
        // in finally even when compress fails.
        final OutputStream out = new FileOutputStream("target/screen.png");
        try {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
