package crocodile.wallpaper.queruhd;

import android.app.Activity;

public final class ActivityInit {
    /**
     * @return the index, in the screen's parent array, of the parent it was opened from; 0 when
     * the starting intent doesn't name one
     */
    public static int initialize(final Activity activity) {
        // Index 0 is also the default, so a screen started without the extra goes up to the first
        // parent.
        return activity.getIntent().getIntExtra("parent_id", 0);
    }
}
