package com.syterel.com.android.migym.View.tiles;

import android.graphics.Bitmap;

/**
 * Callback of a tile whose image is loaded in the background; it receives the loaded bitmap.
 */
public interface OnImageLoadedListener {
    public void onImageLoadedFinished(Bitmap bitmap);
}
