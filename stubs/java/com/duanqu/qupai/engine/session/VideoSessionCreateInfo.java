// Stand-in for the Qupai recorder SDK (not served): replaces com.duanqu.qupai.engine.session.VideoSessionCreateInfo.
// Only the minimum duration is kept: the stand-in recording lasts that long. Camera, beauty and
// size settings have nothing to act on and are accepted as they are.
package com.duanqu.qupai.engine.session;

public class VideoSessionCreateInfo {
    private final double outputDurationMin;

    private VideoSessionCreateInfo(double outputDurationMin) {
        this.outputDurationMin = outputDurationMin;
    }

    /** Seconds. */
    public double getOutputDurationMin() {
        return outputDurationMin;
    }

    public static class Builder {
        private double outputDurationMin;

        public Builder setOutputDurationLimit(float seconds) {
            return this;
        }

        public Builder setOutputDurationMin(double seconds) {
            outputDurationMin = seconds;
            return this;
        }

        public Builder setMovieExportOptions(MovieExportOptions options) {
            return this;
        }

        public Builder setBeautyProgress(int progress) {
            return this;
        }

        public Builder setBeautySkinOn(boolean on) {
            return this;
        }

        public Builder setCameraFacing(int facing) {
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            return this;
        }

        public Builder setCaptureHeight(float height) {
            return this;
        }

        public Builder setBeautySkinViewOn(boolean on) {
            return this;
        }

        public Builder setFlashLightOn(boolean on) {
            return this;
        }

        public Builder setTimelineTimeIndicator(boolean on) {
            return this;
        }

        public VideoSessionCreateInfo build() {
            return new VideoSessionCreateInfo(outputDurationMin);
        }
    }
}
