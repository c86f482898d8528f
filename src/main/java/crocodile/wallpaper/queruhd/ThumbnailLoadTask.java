package crocodile.wallpaper.queruhd;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes a thumbnail asset off the main thread into the {@link ImageLoader} cache, and shows it
 * in its view unless the view has moved on to another path meanwhile.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final WeakReference<ImageView> imageViewReference;
    private final Context context;
    private final String path;

    public ThumbnailLoadTask(final ImageView imageView, final String path) {
        // Weak, so a pending task keeps neither a scrolled-away view nor its activity alive.
        imageViewReference = new WeakReference<ImageView>(imageView);
        // The application context is kept for the same reason.
        context = imageView.getContext().getApplicationContext();
        this.path = path;
    }

    /**
     * @return the image of the asset at {@code path}, or {@code null} when it can't be decoded
     */
    static Bitmap decodeAsset(final Context context, final String path) throws IOException {
        // open throws IOException for a missing asset. The finally block closes the stream even
        // when decoding fails.
        final InputStream stream = context.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            stream.close();
        }
    }

    @Override
    protected BitmapDrawable doInBackground(final Void... params) {
        try {
            final Bitmap bitmap = decodeAsset(context, path);
            if (bitmap == null) {
                return null;
            }
            final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // Cached even when the view has moved on, so the next bind of this path is a hit.
            ImageLoader.getInstance(context).cache.put(path, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(final BitmapDrawable drawable) {
        final ImageView imageView = imageViewReference.get();
        // The tag holds the path the view last asked for. A view rebound to another path, or shown
        // from the cache, keeps what it shows.
        if (drawable != null && imageView != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
