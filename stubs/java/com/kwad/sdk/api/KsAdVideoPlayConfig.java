package com.kwad.sdk.api;

/** Stand-in for the Kuaishou SDK's video play settings (the app uses the defaults). */
public class KsAdVideoPlayConfig {
    public static class Builder {
        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
