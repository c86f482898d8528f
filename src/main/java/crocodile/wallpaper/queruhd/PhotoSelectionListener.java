/*
 * Callback for a chosen photo, given by its position in the list.
 */
package crocodile.wallpaper.queruhd;

public interface PhotoSelectionListener {
    void onPhotoSelected(int position);
}
