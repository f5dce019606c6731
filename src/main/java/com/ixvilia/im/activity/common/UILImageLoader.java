/*
 * Adapts GalleryFinal's image-loading hook to the shared universal-image-loader singleton. It
 * turns each local path into a file URI and decodes the picture at the requested size, without
 * caching it.
 */
package com.ixvilia.im.activity.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * GalleryFinal's image loader on top of universal-image-loader. Gallery pictures are local files,
 * shown through a file:// URI and kept out of the caches.
 */
public class UILImageLoader implements cn.finalteam.galleryfinal.ImageLoader {

  @Override
  public void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height) {
    // Loading and failure both show the caller's placeholder. RGB_565 uses two bytes per pixel
    // instead of four, which halves bitmap memory for thumbnails.
    DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheOnDisk(false)
        .cacheInMemory(false)
        .showImageOnLoading(defaultDrawable)
        .showImageOnFail(defaultDrawable)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    ImageLoader.getInstance().displayImage("file://" + path, new ImageViewAware(imageView), options, new ImageSize(width, height), null, null);
  }

  @Override
  public void clearMemoryCache() {

  }
}
