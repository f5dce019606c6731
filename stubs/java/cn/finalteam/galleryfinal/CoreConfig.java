// Stand-in for GalleryFinal (cn.finalteam.galleryfinal, not served): replaces cn.finalteam.galleryfinal.CoreConfig.
// The stand-in gallery keeps only the context it opens its dialog on (an Activity); the image
// loader and the theme have nothing to act on, and each open call brings its own FunctionConfig.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    private final Context context;

    private CoreConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
        }

        /**
         * Debug, the function config and the no-animation flag are all dropped here, where
         * GalleryFinal's builder keeps them for its picker.
         */
        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setFunctionConfig(FunctionConfig config) {
            return this;
        }

        public Builder setNoAnimcation(boolean noAnimation) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(context);
        }
    }
}
