package crocodile.wallpaper.queruhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The app's wallpaper settings: the chooser is preferred, and when no app takes the photo the
 * system's own wallpaper picker is the fallback, where there is one.
 */
public final class WallpaperHelper {
    /** The application context, set by each screen's start-up. */
    static Context context;

    public static boolean prefersChooser() {
        return true;
    }

    public static boolean hasFallbackHandler() {
        // context is null until a screen's onCreate has run, so call this only afterwards. A null
        // resolution means there is no system picker.
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(context.getPackageManager()) != null;
    }

    public static void runFallback(final Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
