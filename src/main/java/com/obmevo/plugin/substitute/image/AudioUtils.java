package com.obmevo.plugin.substitute.image;

import android.os.Environment;

import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.FileUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;

/**
 * Where media files live on this device: the local web pages ("hybrid app"), the picture pages,
 * downloaded voice files and received pictures.
 */
public class AudioUtils {

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The local web pages; the guide page is pages/guide/yindao123.html under it.
     */
    public static String getHybridAppPath() {
        return getRootPath() + "/qingmang/substitute";
    }

    public static boolean isHybridAppReady() {
        return new File(getHybridAppPath(), "pages/guide/yindao123.html").exists();
    }

    public static String getPicturePath() {
        return getRootPath() + "/qingmang/picture";
    }

    public static boolean isPictureReady() {
        String[] files = new File(getPicturePath()).list();
        return files != null && files.length > 0;
    }

    /**
     * The local copy of a server file as the host's download puts it: the download_cache folder
     * (external storage when mounted, else the application's files folder) and the name after
     * the last '/'.
     */
    public static String toLocalPath(String url) {
        return storageRoot() + "/download_cache/" + url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Where a received or sent picture is kept under its name: the album on the home device,
     * a picture folder on a phone. A name with '/' (a server path) is stored with '_' instead.
     */
    public static String getLocalPath(String name, boolean device) {
        String fileName = name.replace("/", "_");
        if (device) {
            return FileUtil.getOldPicFilePath() + "/" + fileName;
        }
        return storageRoot() + "/" + CommonUtils.getAppParentFileName() + "/chatpic/" + fileName;
    }

    /**
     * Something the player can open: the local file when it exists, else its copy in the
     * download cache when that exists, otherwise the server's address for that path.
     */
    public static String load(String path) {
        if (new File(path).exists()) {
            return path;
        }
        String cached = toLocalPath(path);
        if (new File(cached).exists()) {
            return cached;
        }
        return "http://" + SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + path;
    }

    private static String storageRoot() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return getRootPath();
        }
        return SdkInterfaceManager.getHostApplicationItf().getApplication().getFilesDir().getAbsolutePath();
    }
}
