/*
 * Callback for one bitmap load that receives either the loaded Bitmap or a failure signal.
 */
package app.image;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailed();
}
