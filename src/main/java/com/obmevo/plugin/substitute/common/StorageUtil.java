package com.obmevo.plugin.substitute.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * The storages a backup can go to: the primary external storage, a second SD card, the EMMC and
 * any other mounted volume. A storage that is absent reports 0 bytes available.
 */
public class StorageUtil {

    private static final String SDCARD2 = "/mnt/sdcard2";
    private static final String EMMC = "/mnt/emmc";

    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static long getExternaltStorageAvailableSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return getAvailableSpace(getExternalStorageDirectory());
    }

    public static String getSdcard2StorageDirectory() {
        return SDCARD2;
    }

    public static long getSdcard2StorageAvailableSpace() {
        return getAvailableSpace(SDCARD2);
    }

    public static String getEmmcStorageDirectory() {
        return EMMC;
    }

    public static long getEmmcStorageAvailableSpace() {
        return getAvailableSpace(EMMC);
    }

    /**
     * The first writable volume under /storage that is none of the above, or "" when there is
     * none.
     */
    public static String getOtherExternalStorageDirectory() {
        File[] volumes = new File("/storage").listFiles();
        if (volumes == null) {
            return "";
        }
        String primary = new File(getExternalStorageDirectory()).getAbsolutePath();
        for (File v : volumes) {
            String path = v.getAbsolutePath();
            if (v.getName().equals("emulated") || v.getName().equals("self") || path.equals(primary)
                    || path.equals(SDCARD2) || path.equals(EMMC)) {
                continue;
            }
            if (v.isDirectory() && v.canWrite()) {
                return path;
            }
        }
        return "";
    }

    public static long getOtherExternaltStorageAvailableSpace() {
        return getAvailableSpace(getOtherExternalStorageDirectory());
    }

    private static long getAvailableSpace(String path) {
        File dir = new File(path);
        if (path.isEmpty() || !dir.isDirectory() || !dir.canWrite()) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
