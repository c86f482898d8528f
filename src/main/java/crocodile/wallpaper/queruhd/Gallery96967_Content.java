/*
 * Photo detail screen. It reads the photo file names from a string array and takes the one at the
 * intent's index_position extra. It decodes that asset under Gallery96967/gallery_0/ into the
 * photo view, and it closes itself when the index is out of range or the asset can't be opened.
 * Its up arrow leads to the class that the parent_id extra picks in activity_001_classes (index 0
 * when absent), and the arrow is offered only when the app design is material.
 */
package crocodile.wallpaper.queruhd;

import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Photo detail: the full photo at the {@code index_position} extra of the starting intent.
 */
public class Gallery96967_Content extends AndromoActivity {

    /**
     * DesignChecker has no fields, so one static copy serves every instance.
     */
    private static AndromoActivity.DesignChecker reachabilityChecker = new AndromoActivity.DesignChecker();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery96967_activity_title);

        final String[] photoFiles = getResources().getStringArray(R.array.Gallery96967_photo_files);
        // The default of -1 also covers an intent that carries no position at all, and the range
        // check below catches it.
        final int position = getIntent().getIntExtra("index_position", -1);
        // NO_POSITION (-1) from a tap while the grid was changing names no photo.
        if (position < 0 || position >= photoFiles.length) {
            // finish() doesn't end onCreate, so the return is what keeps the array from being
            // indexed with a bad position.
            finish();
            return;
        }
        try {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(
                    ThumbnailLoadTask.decodeAsset(this, "Gallery96967/gallery_0/" + photoFiles[position]));
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery96967_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isDesign(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }
}
