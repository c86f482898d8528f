/*
 * Tests the photo detail screen. A tap on a grid cell must start it with that cell's position, and
 * it must show the full-size photo. Its up arrow must return to the grid. An intent with position
 * -1 must close it at once.
 */
package crocodile.wallpaper.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoDetailTest {

    @Test
    public void tapShowsThePhotoAndUpLeadsBackToTheGrid() throws Exception {
        final AppCompatActivity gallery = AppStart.launch();
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
        // getNextStartedActivity() takes the intent that the tap on the cell at index 1 started,
        // without running that activity.
        final Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery96967_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));

        // The detail screen is built from that very intent, so index_position 1 reaches onCreate
        // just as it would from the tap.
        final Gallery96967_Content detail = Robolectric.buildActivity(Gallery96967_Content.class, started).setup().get();
        // photo_1.jpg: 240 x 360, a green square in the middle (its thumbnail is 96 px)
        final Bitmap photo = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertEquals(240, photo.getWidth());
        assertEquals(360, photo.getHeight());
        // (120, 180) is the centre of the 240 x 360 image.
        final int middle = photo.getPixel(120, 180);
        assertTrue(Color.green(middle) > 100 && Color.red(middle) < 100 && Color.blue(middle) < 100);
        assertEquals("Crocodile Wallpapers", String.valueOf(detail.getSupportActionBar().getTitle()));

        // The test expects up to be enabled, which needs isParentReachable() to be true and the
        // parent array to be non-empty.
        assertTrue((detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertEquals(Gallery96967.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // onOptionsItemSelected starts the parent with FLAG_ACTIVITY_CLEAR_TOP and then finishes
        // the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void noPositionClosesTheScreen() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery96967_Content.class)
                .putExtra("index_position", -1);
        // setup() completes even though onCreate finishes early, and isFinishing() shows the
        // out-of-range branch was taken.
        assertTrue(Robolectric.buildActivity(Gallery96967_Content.class, intent).setup().get().isFinishing());
    }
}
