package com.peldelia.gamelunesdk.bitmap;

/**
 * Display options for ImageLoader; the callers set none.
 */
public class BitmapDisplayConfig {
}
