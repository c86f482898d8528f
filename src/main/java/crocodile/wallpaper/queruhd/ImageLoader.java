package crocodile.wallpaper.queruhd;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * Thumbnails kept in memory, one cache for the whole app.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    /** Decoded thumbnails by asset path, sized in bytes to an eighth of the app's memory class. */
    final LruCache<String, BitmapDrawable> cache;

    private ImageLoader(final Context context) {
        final int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The limit is in bytes. For example, a 64 MB memory class gives 64 * 1024 * 1024 / 8 =
        // 8,388,608.
        cache = new LruCache<String, BitmapDrawable>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(final String path, final BitmapDrawable drawable) {
                // This is the same unit as the limit. A 96 x 96 ARGB_8888 bitmap counts 384 * 96 =
                // 36,864 bytes.
                return drawable.getBitmap().getRowBytes() * drawable.getBitmap().getHeight();
            }
        };
    }

    /**
     * Synchronized because tasks call it from background threads. The application context keeps
     * the singleton from holding an activity.
     */
    public static synchronized ImageLoader getInstance(final Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the cached thumbnail of {@code path}, or {@code null} after starting {@code task},
     * which loads it into the cache and its view
     */
    public BitmapDrawable getThumbnail(final String path, final ThumbnailLoadTask task) {
        final BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            // An AsyncTask can execute only once, so callers pass a fresh task on every call.
            task.execute();
        }
        return drawable;
    }
}
