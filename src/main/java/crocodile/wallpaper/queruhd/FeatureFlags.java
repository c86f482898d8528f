/*
 * A fixed switch: the wallpaper feature always reports as enabled.
 */
package crocodile.wallpaper.queruhd;

public final class FeatureFlags {
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
