package com.obmevo.plugin.substitute.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads a picture file for sending: as it is, reduced when it is large, or reduced to chat size.
 */
public class ImageCompressor {

    private static final int LARGE_MAX_SIDE = 1920;
    private static final int COMPRESSED_MAX_SIDE = 800;

    public static Bitmap decodeOriginal(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** For files over 2 MB: the longer side at most 1920 pixels. */
    public static Bitmap decodeLarge(String path) {
        return decodeMaxSide(path, LARGE_MAX_SIDE);
    }

    /** The longer side at most 800 pixels. */
    public static Bitmap decodeCompressed(String path) {
        return decodeMaxSide(path, COMPRESSED_MAX_SIDE);
    }

    /**
     * Halves the size while the longer side is over maxSide (BitmapFactory samples in powers of
     * two), so the result is between maxSide / 2 and maxSide.
     */
    private static Bitmap decodeMaxSide(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        while (side / sample > maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
