/*
 * Implements the image loading interface on top of Glide, so callers choose the source and Glide
 * decodes, caches and delivers the picture. Each call starts a fresh request from Glide.with on
 * the stored context, which ties the request to that context's lifecycle. Results go straight into
 * an ImageView or, for loadBitmap, to a listener.
 */
package app.image.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import app.image.BitmapListener;
import app.image.ImageLoadListener;

// Glide image loading for android.
public class GlideImageLoader implements ImageLoadListener {

  private final Context context;

  public GlideImageLoader(Context context) {
    this.context = context;
  }

  /*
     * Resize image fit the imageview only, not the image size.
     */
  @Override
  public void setImageResource(int resId, ImageView imgView) {
    // Unlike the url loads below, no disk cache strategy is set here.
    Glide.with(context)
        .load(resId)
        .dontAnimate()
        .centerCrop()
        .into(imgView);
  }


  @Override
  public void loadImage(String url, ImageView imgView, int placeHolderId) {
    // DiskCacheStrategy.ALL keeps both the downloaded source and the cropped result on disk, so a
    // repeat load of the same url can skip the network.
    Glide.with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .dontAnimate()
        .placeholder(placeHolderId)
        .error(placeHolderId)
        .centerCrop()
        .into(imgView);
  }


  @Override
  public void loadBitmap(String url, int size, final BitmapListener listener) {
    Glide.with(context)
        .load(url)
        .asBitmap()
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(size)
        .error(size)
        .into(new SimpleTarget<Bitmap>() {
          @Override
          public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            if (listener != null) {
              listener.onBitmapFailed();
            }
          }

          @Override
          public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // A null bitmap is passed on as a failure, so the listener never receives a null
            // bitmap.
            if (null != resource) {
              if (listener != null) {
                listener.onBitmapLoaded(resource);
              }
            } else {
              if (listener != null) {
                listener.onBitmapFailed();
              }
            }
          }
        });
  }


  @Override
  public void loadImageWithSize(String url, ImageView img, int placeHolderId, int targetW, int targetH) {
    // override decodes at targetW by targetH pixels instead of sizing from the view, and
    // centerCrop then trims to that box.
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(placeHolderId)
        .error(placeHolderId)
        .override(targetW, targetH)
        .centerCrop()
        .into(img);
  }
}
