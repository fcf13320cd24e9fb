package com.obmevo.plugin.substitute.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Picture loading through Picasso for the album: full size, blurred (as a backdrop) and reduced
 * (for thumbnails).
 */
public class ImageMethod {

    private static final int THUMB_SIZE = 300;
    private static final int BLUR_RADIUS = 12;

    public static void loadByPicasso(Context context, String url, ImageView view) {
        Picasso.with(context).load(url).fit().centerInside().into(view);
    }

    public static void loadByblurPicasso(Context context, String url, ImageView view) {
        Picasso.with(context).load(url).resize(THUMB_SIZE, THUMB_SIZE).centerCrop()
                .transform(new BlurTransformation(BLUR_RADIUS)).into(view);
    }

    public static void loadByPicassoResize(Context context, String url, ImageView view) {
        Picasso.with(context).load(url).resize(THUMB_SIZE, THUMB_SIZE).centerCrop().into(view);
    }

    /**
     * Box blur, one horizontal and one vertical pass over the pixels.
     */
    static class BlurTransformation implements Transformation {
        private final int radius;

        BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int w = source.getWidth();
            int h = source.getHeight();
            int[] pixels = new int[w * h];
            source.getPixels(pixels, 0, w, 0, 0, w, h);
            int[] tmp = new int[w * h];
            blurPass(pixels, tmp, w, h, 1, w);
            blurPass(tmp, pixels, h, w, w, 1);
            Bitmap result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            source.recycle();
            return result;
        }

        /**
         * Averages each pixel with its neighbours along one direction: lines of len pixels
         * spaced by step, count lines spaced by lineStep.
         */
        private void blurPass(int[] in, int[] out, int len, int count, int step, int lineStep) {
            for (int line = 0; line < count; line++) {
                int base = line * lineStep;
                for (int i = 0; i < len; i++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                        int c = in[base + k * step];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                    out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                }
            }
        }

        @Override
        public String key() {
            return "blur" + radius;
        }
    }
}
