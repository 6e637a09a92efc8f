/*
 * Implements the same image loading interface with Picasso. A single Picasso instance is fetched
 * once in the constructor and reused by every call. The view loads crop to fill their ImageView,
 * and loadBitmap reports its outcome through a listener that may be null.
 */
package app.image.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.image.BitmapListener;
import app.image.ImageLoadListener;

// Picasso image loading for android.
public class PicassoImageLoader implements ImageLoadListener {

  private final Context context;
  private final Picasso picasso;

  public PicassoImageLoader(Context context) {
    this.context = context;
    picasso = Picasso.with(context);
  }

  /*
     * Resize image fit the imageview only, not the image size.
     */
  @Override
  public void setImageResource(int resId, ImageView imgView) {
    // fit waits until the ImageView is measured and scales to those bounds.
    picasso.load(resId)
        .noFade()
        .fit()
        .centerCrop()
        .into(imgView);
  }


  @Override
  public void loadImage(String url, ImageView imgView, int placeHolderId) {
    // No placeholder is set, and placeHolderId is used only when the load fails.
    picasso.load(url)
        .noFade()
        .error(placeHolderId)
        .fit()
        .centerCrop()
        .into(imgView);
  }


  @Override
  public void loadBitmap(String url, int size, final BitmapListener listener) {
    picasso.load(url)
        .error(size)
        .into(new Target() {
          @Override
          public void onBitmapFailed(Drawable errorDrawable) {
            if (listener != null) {
              listener.onBitmapFailed();
            }
          }

          @Override
          public void onPrepareLoad(Drawable placeHolderDrawable) {

          }

          @Override
          public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
            if (listener != null) {
              listener.onBitmapLoaded(resource);
            }
          }
        });
  }


  @Override
  public void loadImageWithSize(String url, ImageView img, int placeHolderId, int targetW, int targetH) {
    // resize gives an explicit size because fit cannot be combined with resize, and centerCrop
    // then trims the image to targetW by targetH.
    picasso.load(url)
        .noFade()
        .error(placeHolderId)
        .resize(targetW, targetH)
        .centerCrop()
        .into(img);
  }
}
