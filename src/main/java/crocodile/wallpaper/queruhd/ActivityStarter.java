/*
 * Starts an activity by passing the given intent straight to the context.
 */
package crocodile.wallpaper.queruhd;

import android.content.Context;
import android.content.Intent;

public final class ActivityStarter {
    public static void start(final Context context, final Intent intent) {
        context.startActivity(intent);
    }
}
