package com.obmevo.plugin.substitute.image;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a bundle of local web pages in place: the asset folder of that name is copied to the
 * given path on a worker thread. Without such an asset folder nothing is copied.
 */
public class HybridAppStarter {

    public static void start(final Context context, final String name, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copyAssets(context.getAssets(), name, new File(path));
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).start();
    }

    private static void copyAssets(AssetManager assets, String assetPath, File target) throws IOException {
        String[] children = assets.list(assetPath);
        if (children != null && children.length > 0) {
            target.mkdirs();
            for (String child : children) {
                copyAssets(assets, assetPath + "/" + child, new File(target, child));
            }
            return;
        }
        InputStream in;
        try {
            in = assets.open(assetPath);
        } catch (IOException e) {
            return;
        }
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
    }
}
