package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou SDK's ad image. The stand-in's images have no URL (nothing is fetched),
 * so they are not valid.
 */
public class KsImage {
    private final String imageUrl;

    public KsImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isValid() {
        return imageUrl != null && !imageUrl.isEmpty();
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
