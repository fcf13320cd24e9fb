/*
 * Downloads one URL to a file asynchronously with OkHttp and reports progress, success or failure
 * through a listener. download enqueues the call, and the callback runs on an OkHttp worker thread
 * rather than the caller's. That callback checks the HTTP status and resolves the target directory
 * with isExistDir. It then names the file after the last URL path segment and streams the body to
 * disk, reporting whole-percent progress. One lazily created instance shares one OkHttpClient
 * across all downloads.
 */
package com.jalnevo.qmsdk.net;

import android.os.Environment;

import com.obmevo.plugincommon.HostInterfaceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;


    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * 下载文件
     *
     * @param url  请求url
     * @param saveDir 文件下载的相对配置的路径
     * @param listener  回调接口
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        // Request.Builder.url throws IllegalArgumentException for a string that is not an http or
        // https URL, and it does so synchronously in the caller, before any listener callback.
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status throws into the catch below, so it reaches onDownloadFailed
                    // just like a network error; the stream opened above is still closed in
                    // finally.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // 储存下载文件的目录
                    String savePath = isExistDir(saveDir);
                    // contentLength is -1 when the server sends no length, and in that case
                    // progress is never reported.
                    long total = response.body().contentLength();
                    File file = new File(savePath, getNameFromUrl(url));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Example: 1024 of 4096 bytes gives 0.25 × 100 = 25. Progress is
                            // reported after every read of up to 2048 bytes, so the same
                            // percentage may be repeated.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            listener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    // 下载成功
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    // This also catches exceptions thrown by the listener itself, so an exception
                    // from onDownloading or onDownloadSuccess also leads to onDownloadFailed.
                    listener.onDownloadFailed();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }

                }
            }
        });
    }

    /**
     * @param :saveDir 读取存储的文件路径
     * @return :文件绝对路径
     * @description :给存在一个已存在的路径
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile;

        // Uses the external storage root when it is mounted, otherwise the host app's private
        // files directory; saveDir is relative to whichever is chosen.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        } else {
            downloadFile = new File(HostInterfaceManager.getHostApplicationItf().getApplication().getFilesDir().getAbsolutePath(), saveDir);
        }
        // mkdirs returns false when the directory already exists, and createNewFile then returns
        // false without touching it, so an existing directory is reused.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;

    }


    /**
     * @param :url
     * @return :文件名
     * @description :从下载连接中解析出文件名
     */
    private String getNameFromUrl(String url) {
        // Takes everything after the last slash, query string included: ".../app.apk?v=2" gives
        // "app.apk?v=2". A URL without a slash yields itself.
        return url.substring(url.lastIndexOf("/") + 1);
    }


    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param :progress
         * @return :
         * @description :下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
