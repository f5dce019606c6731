// Stand-in for GalleryFinal (cn.finalteam.galleryfinal, not served): replaces cn.finalteam.galleryfinal.ThemeConfig.
// The stand-in gallery is a plain system dialog, so the colours are accepted and not used.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    private ThemeConfig() {
    }

    public static class Builder {
        public Builder setTitleBarBgColor(int color) {
            return this;
        }

        public Builder setFabNornalColor(int color) {
            return this;
        }

        public Builder setFabPressedColor(int color) {
            return this;
        }

        public Builder setCheckSelectedColor(int color) {
            return this;
        }

        public Builder setCropControlColor(int color) {
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
