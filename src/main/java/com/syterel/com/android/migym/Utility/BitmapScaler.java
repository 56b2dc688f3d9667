package com.syterel.com.android.migym.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an encoded image (JPEG, PNG...) and scales it down so that its longer side is at most
 * the given size in pixels, keeping the aspect ratio. An image already that small keeps its size.
 */
public class BitmapScaler {

    private Bitmap scaled;

    public BitmapScaler(byte[] imageBytes, int size) {
        // Read the dimensions first, then decode at the largest power-of-two reduction that still
        // leaves the longer side at least size, and scale the rest of the way exactly.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bounds);
        int longerSide = Math.max(bounds.outWidth, bounds.outHeight);

        int sampleSize = 1;
        while (longerSide / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        int width = decoded.getWidth();
        int height = decoded.getHeight();
        if (Math.max(width, height) > size) {
            float ratio = (float) size / Math.max(width, height);
            int newWidth = Math.max(1, Math.round(width * ratio));
            int newHeight = Math.max(1, Math.round(height * ratio));
            scaled = Bitmap.createScaledBitmap(decoded, newWidth, newHeight, true);
            if (scaled != decoded) {
                decoded.recycle();
            }
        } else {
            scaled = decoded;
        }
    }

    public Bitmap getScaled() {
        return scaled;
    }
}
