package com.quavidor.shakti.custom;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Crops an image to a circle. Keeps the pool-taking constructor the callers use; the
 * glide-transformations base takes its bitmap pool from Glide when it transforms.
 */
public class CropCircleTransformation extends jp.wasabeef.glide.transformations.CropCircleTransformation {

    /**
     * The base is built with no settings; pool is not passed on.
     */
    public CropCircleTransformation(BitmapPool pool) {
        super();
    }
}
