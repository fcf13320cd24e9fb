package com.obmevo.plugin.substitute.common;

import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The album folder (&lt;storage&gt;/&lt;parent&gt;/photofile, as the album page reads it) and
 * folder copies for its backup and restore.
 */
public class FileUtil {

    /**
     * The album folder; external storage when mounted, else the application's files folder.
     */
    public static String getOldPicFilePath() {
        String root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            root = SdkInterfaceManager.getHostApplicationItf().getApplication().getFilesDir().getAbsolutePath();
        }
        return root + "/" + CommonUtils.getAppParentFileName() + "/photofile";
    }

    /**
     * Where a restore puts the pictures back: the album folder.
     */
    public static String getOldFilePath() {
        return getOldPicFilePath();
    }

    /**
     * Copies the contents of oldPath into newPath (created if needed), sub-folders included.
     * Files already there with the same name are overwritten. A missing oldPath or a file that
     * can't be copied throws, and the files after it are not copied.
     */
    public static void copyFolder(String oldPath, String newPath) throws IOException {
        File src = new File(oldPath);
        File dst = new File(newPath);
        File[] files = src.listFiles();
        if (files == null) {
            throw new FileNotFoundException(oldPath);
        }
        dst.mkdirs();
        for (File f : files) {
            File target = new File(dst, f.getName());
            if (f.isDirectory()) {
                copyFolder(f.getAbsolutePath(), target.getAbsolutePath());
            } else {
                copyFile(f, target);
            }
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
