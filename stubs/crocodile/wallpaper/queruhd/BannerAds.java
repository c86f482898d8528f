/*
 * Stand-in for the banner ad service, which is not rebuilt here: load() leaves the ad area empty
 * and lets the screen run.
 */
package crocodile.wallpaper.queruhd;

import android.app.Activity;
import android.widget.LinearLayout;

public final class BannerAds {
    public static void load(final Activity activity, final LinearLayout adLayout) {
    }
}
