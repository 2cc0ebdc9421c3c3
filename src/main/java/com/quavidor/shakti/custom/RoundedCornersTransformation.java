package com.quavidor.shakti.custom;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Rounds an image's corners by radius pixels, inset by margin pixels. Keeps the pool-taking
 * constructor the callers use; the glide-transformations base takes its bitmap pool from Glide
 * when it transforms.
 */
public class RoundedCornersTransformation extends jp.wasabeef.glide.transformations.RoundedCornersTransformation {

    /**
     * radius and margin are in pixels; a margin of 0 rounds the image's own edges.
     */
    public RoundedCornersTransformation(BitmapPool pool, int radius, int margin) {
        super(radius, margin);
    }
}
