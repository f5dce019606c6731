// Stand-in for the Qupai recorder SDK (not served): replaces com.duanqu.qupai.engine.session.MovieExportOptions.
// The stand-in recorder encodes nothing, so the export options are accepted and not kept.
package com.duanqu.qupai.engine.session;

public class MovieExportOptions {
    private MovieExportOptions() {
    }

    public static class Builder {
        public Builder setVideoProfile(String profile) {
            return this;
        }

        public Builder setVideoBitrate(int bitrate) {
            return this;
        }

        public Builder setVideoPreset(String preset) {
            return this;
        }

        public Builder setVideoRateCRF(int crf) {
            return this;
        }

        public Builder setOutputVideoLevel(int level) {
            return this;
        }

        public Builder setOutputVideoTune(String tune) {
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            return this;
        }

        public MovieExportOptions build() {
            return new MovieExportOptions();
        }
    }
}
