/*
 * Declares image operations on an ImageView: setting a drawable resource, or loading a URL with a
 * placeholder, optionally at a given width and height. loadBitmap instead hands the Bitmap to a
 * BitmapListener and takes an error drawable.
 */
package app.image;

import android.widget.ImageView;

@SuppressWarnings("unused")
public interface ImageLoadListener {
    public void setImageResource(int drawableId, ImageView imageView);

    public void loadImage(String imageUrl, ImageView imageView, int placeHolderDrawable);

    void loadBitmap(String imageUrl, int errorDrawable, BitmapListener bitmapListener);

    void loadImageWithSize(String imageUrl, ImageView imageView, int width, int height, int placeHolderDrawable);
}
