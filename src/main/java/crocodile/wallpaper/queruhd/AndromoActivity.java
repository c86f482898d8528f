package crocodile.wallpaper.queruhd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the content view, the action bar title and the up navigation to the
 * screen's parent.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again on every screen start so that WallpaperHelper has an application context. It
        // must run before anything calls WallpaperHelper.
        WallpaperHelper.context = getApplicationContext();
        setContentView();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow shows only when a parent intent can be built, which matches what a
            // press on it does.
            actionBar.setDisplayHomeAsUpEnabled(getParentIntent() != null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final Intent parentIntent = getParentIntent();
        if (item.getItemId() == android.R.id.home && parentIntent != null) {
            // CLEAR_TOP brings back the parent already in the task and drops the screens above it,
            // rather than stacking a new copy.
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityStarter.start(this, parentIntent);
            // This screen must not stay behind the parent it just started.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return the intent that opens the parent this screen was opened from, or {@code null} when
     * it has none or it can't be reached
     */
    private Intent getParentIntent() {
        final String[] parents = getParentClassNamesArray();
        if (!isParentReachable() || parents.length == 0) {
            return null;
        }
        try {
            // Class names must be fully qualified for Class.forName. An unknown name means no up
            // navigation rather than a crash.
            return new Intent(this, Class.forName(parents[ActivityInit.initialize(this)]));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    protected void setToolbarTitle(final int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Loads the screen's ads once it has started.
     */
    public void onDelayedAdLoad() {
    }

    public static class DesignChecker {
        /**
         * @return whether {@code design} is the app's design
         */
        public boolean isDesign(final Context context, final String design) {
            // design must not be null, since equals is called on it.
            return design.equals(context.getString(R.string.app_design));
        }
    }
}
