/*
 * Read-only content provider that opens app assets for other apps by the URI's path. The query,
 * insert, delete and update calls do nothing and return null or 0.
 */
package crocodile.wallpaper.queruhd.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets to other apps: the URI's path names the asset, e.g.
 * {@code content://crocodile.wallpaper.queruhd.provider.FileAssetProvider/Gallery96967/gallery_0/photo_0.jpg}.
 */
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        try {
            // getPath() starts with '/', and substring(1) turns
            // /Gallery96967/gallery_0/photo_0.jpg into the relative asset path that AssetManager
            // expects.
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException e) {
            // openAssetFile may only throw FileNotFoundException, so the IOException becomes one
            // that carries the URI in its message.
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    @Override
    public String getType(final Uri uri) {
        // The type comes from the file extension alone: photo_1.jpg gives jpg, which maps to
        // image/jpeg. A name with no known extension yields null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        return 0;
    }
}
