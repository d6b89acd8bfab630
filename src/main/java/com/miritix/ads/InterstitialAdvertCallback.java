package com.miritix.ads;

/**
 * Declares an empty interface with no methods for implementers to provide.
 */
public interface InterstitialAdvertCallback {
}
