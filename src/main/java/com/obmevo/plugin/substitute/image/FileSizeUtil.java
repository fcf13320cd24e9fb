package com.obmevo.plugin.substitute.image;

import java.io.File;

public class FileSizeUtil {

    /**
     * Size in bytes; a folder counts with everything in it, a missing path is 0.
     */
    public static long getFileSize(String path) {
        return size(new File(path));
    }

    private static long size(File f) {
        if (!f.isDirectory()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += size(c);
            }
        }
        return total;
    }
}
