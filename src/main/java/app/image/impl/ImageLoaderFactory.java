package app.image.impl;

import android.content.Context;

import app.image.ImageLoadListener;

// The factory for Image loading impls
public class ImageLoaderFactory {
  // 2154 selects Glide, 2155 selects Picasso
  public static ImageLoadListener create(Context context, int imageEngine) {
    // Only 2154 picks Glide; 2155 and any other value fall back to Picasso.
    if (imageEngine == 2154) {
      return new GlideImageLoader(context);
    } else if (imageEngine == 2155) {
      return new PicassoImageLoader(context);
    } else { //others return default loader
      return new PicassoImageLoader(context);
    }
  }
}
