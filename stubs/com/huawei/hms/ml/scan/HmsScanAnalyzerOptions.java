package com.huawei.hms.ml.scan;

/**
 * Stand-in for the Huawei HMS Scan Kit decode options (the SDK is not served by Maven Central):
 * the HmsScanBase type bits to look for (0 = all) and the photo-mode flag.
 */
public class HmsScanAnalyzerOptions {
    public final int mode;
    public final boolean photoMode;

    HmsScanAnalyzerOptions(int mode, boolean photoMode) {
        this.mode = mode;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int mode = 0;
        private boolean photoMode = false;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            mode = type;
            if (moreTypes != null) {
                for (int t : moreTypes) {
                    mode |= t;
                }
            }
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mode, photoMode);
        }
    }
}
