package com.obmevo.plugin.substitute.image;

import android.graphics.Bitmap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores a picture as JPEG where AudioUtils.getLocalPath(name, device) looks for it.
 */
public class ImageSaver {

    public static boolean saveBitmap(Bitmap bitmap, String name, boolean device) {
        if (bitmap == null || name == null) {
            return false;
        }
        File file = new File(AudioUtils.getLocalPath(name, device));
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }
}
