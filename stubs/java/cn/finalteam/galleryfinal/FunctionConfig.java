// Stand-in for GalleryFinal (cn.finalteam.galleryfinal, not served): replaces cn.finalteam.galleryfinal.FunctionConfig.
// The stand-in gallery only picks: camera, edit, crop, rotate and preview are accepted and not
// used (a crop passes the chosen file through as it is). The selection limit is kept.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    private final int maxSize;

    private FunctionConfig(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private int maxSize = 1;

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean square) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public Builder setForceCrop(boolean force) {
            return this;
        }

        public Builder setMutiSelectMaxSize(int size) {
            maxSize = size;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(maxSize);
        }
    }
}
