package com.ixnotia.admediation.natives;

/**
 * A loaded native ad, as a native custom event hands it on (event.DGAdNativeCustomEvent); the
 * tree gives it no members of its own.
 */
public abstract class DGAdNativeAd {
}
