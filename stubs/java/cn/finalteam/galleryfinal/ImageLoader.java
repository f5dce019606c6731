// Stand-in for GalleryFinal (cn.finalteam.galleryfinal, not served): replaces cn.finalteam.galleryfinal.ImageLoader.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Loads pictures for the gallery; the app hands its own implementation to CoreConfig. */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
