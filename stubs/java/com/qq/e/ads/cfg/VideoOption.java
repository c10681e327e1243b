package com.qq.e.ads.cfg;

/** Stand-in for the GDT SDK's video options (the app uses the defaults). */
public class VideoOption {
    public static class Builder {
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
