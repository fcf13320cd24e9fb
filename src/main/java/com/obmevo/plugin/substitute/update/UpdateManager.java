package com.obmevo.plugin.substitute.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.net.Utilities;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 检查更新类
 */
@SuppressLint("HandlerLeak")
public class UpdateManager {
    /**
     * 回调接口
     */
    private UpdateCallback callback;

    /**
     * 上下文
     */
    private Context context;

    /**
     *  服务器端的版本信息
     */
    HashMap<String, String> versionInfo;

    /**
     * 更新对话框
     */
    public Dialog updateDialog;

    private boolean destroyed = false;

    /**
     * 下载对话框
     */
    public Dialog downloadDialog;

    public boolean cancelled = false;

    private ProgressBar progressBar;
    private int progress;

    private Handler resultHandler;


    public UpdateManager(Context _context, UpdateCallback _callback, Handler __handler) {
        context = _context;
        callback = _callback;
        resultHandler = __handler;
    }

    public void checkVersion(){
        /**
         * 检测软件版本的新版本
         */

            new Thread() {
                public void run() {
                    int version = getVersionCode(SdkInterfaceManager.getHostApplicationItf().getApplication());
                    String treeCode = StringResolver.getString(R.string.VERSIONFILE);
                    String versionPath = Utilities.getIPAddress() + treeCode;
                    HttpGet get = new HttpGet(versionPath);
                    HttpResponse response;
                    try {
                        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                        HttpParams httpParams = defaultHttpClient
                                .getParams();
                        HttpConnectionParams.setConnectionTimeout(httpParams,
                                10 * 1000);
                        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
                        response = defaultHttpClient.execute(get);
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            HttpEntity entity = response.getEntity();
                            //返回文件
                            InputStream content = entity.getContent();
                            VersionInfoParser parser = new VersionInfoParser();

                            try {
                                versionInfo = parser.parse(content);
                            } catch (Exception e) {
                                stateHandler.sendEmptyMessage(4);
                                return;
                            }
                            if (versionInfo != null) {
                                int serverVersion = Integer.valueOf(versionInfo.get("version"));
                                if (serverVersion > version) {
                                    stateHandler.sendEmptyMessage(3);
                                } else{
                                    stateHandler.sendEmptyMessage(4);
                                }
                            }
                        }else {
                            stateHandler.sendEmptyMessage(4);
                        }
                    } catch (Exception e) {
                        stateHandler.sendEmptyMessage(4);
                        return;
                    }
                };
            }.start();
    }

    /**
     * 获取当前版本号
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return versionCode;
    }

    public Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if(progressBar != null){
                        progressBar.setProgress(progress);
                    }
                    if(resultHandler != null){
                        resultHandler.sendEmptyMessage(progress);
                    }
                   break;
                case 2:
                    installApk();
                    break;
                case 3:
                    showUpdateDialog();
                    break;
                case 4:
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isuploading");
                    CommonUtils.showAppBackBtn();
                    CommonUtils.hideBottomUIMenu();
                    if(callback != null){
                        callback.onUpdateFinished();
                    }else {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.not_need_update));
                    }

                   break;
                case 5:
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isuploading");
                    CommonUtils.showAppBackBtn();
                    CommonUtils.hideBottomUIMenu();
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.update_exception));
                    if(callback != null){
                        callback.onUpdateFinished();
                    }
                    break;
                case 6:
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isuploading");
                    CommonUtils.showAppBackBtn();
                    CommonUtils.hideBottomUIMenu();
                    if(callback != null){
                        callback.onUpdateFinished();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                    stateHandler.sendEmptyMessage(4);
                }
            }
        }
    };

    /**
     * 显示更新对话框
     */
    private void showUpdateDialog() {
        CommonUtils.hideAppBackBtn();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(StringResolver.getString(R.string.sw_update));
        builder.setMessage(StringResolver.getString(R.string.sw_update_msg));
        builder.setPositiveButton(StringResolver.getString(R.string.sw_update_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 下载安装包
                        startUpdate();
                        cancelTimeout();
                    }
                });
        builder.setNegativeButton(StringResolver.getString(R.string.sw_update_cancel),new OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                stateHandler.sendEmptyMessage(6);
                cancelTimeout();
            }

        });
        try {
            if (CommonUtils.judgeFunction("tvdev")) {
                builder.setPositiveButton("1--->"+StringResolver.getString(R.string.sw_update_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 下载安装包
                                startUpdate();
                                cancelTimeout();
                            }
                        });
                builder.setNegativeButton("2--->"+StringResolver.getString(R.string.sw_update_cancel),new OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        stateHandler.sendEmptyMessage(6);
                        cancelTimeout();
                    }

                });
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        updateDialog = builder.create();
        updateDialog.setCancelable(false);
        // 一分钟无操作则自动关闭对话框
        startTimeout();
        updateDialog.show();
        CommonUtils.hideDialogUIMenu(updateDialog);
        updateDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isuploading");
                CommonUtils.showAppBackBtn();
                CommonUtils.hideBottomUIMenu();
            }
        });
    }

    private void startTimeout() {
        timeoutHandler.sendEmptyMessageDelayed(1, 1000*60);
    }

    public void cancelTimeout() {
        timeoutHandler.removeMessages(1);
    }

    public void startUpdate(){
        if(resultHandler != null){
            resultHandler.sendEmptyMessage(0);
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.sw_updating);
            // 给下载对话框增加进度条
            final LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(
                    SdkInterfaceManager.getHostApplicationItf()
                            .getApplication()
                            .getResources()
                            .getLayout(R.layout.softupdate_progress), null);
            progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
            builder.setView(v);
            // 取消更新
            builder.setNegativeButton(StringResolver.getString(R.string.sw_update_cancel),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 设置取消状态
                            cancelled = true;
                            stateHandler.sendEmptyMessage(4);
                        }
                    });
            try {
                if (CommonUtils.judgeFunction("tvdev")) {
                    builder.setNegativeButton("2--->"+StringResolver.getString(R.string.sw_update_cancel),
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // 设置取消状态
                                    cancelled = true;
                                    stateHandler.sendEmptyMessage(4);
                                }
                            });
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            downloadDialog = builder.create();
            downloadDialog.setCancelable(false);
            downloadDialog.show();
        }
        // 下载文件
        startDownloadThread();
    }
    /**
     * 开始下载线程
     */
    private void startDownloadThread() {
        new DownloadThread().start();
    }

    @SuppressLint("WorldReadableFiles")
    private class DownloadThread extends Thread {

        @SuppressWarnings("resource")
        @Override
        public void run() {
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                String sdStatus = Environment.getExternalStorageState();
                if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    downloadDir = Environment.getExternalStorageDirectory()
                            + "/download_cache";
                    File dir = new File(downloadDir);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // 创建文件
                    File file = resolveInDir(dir, versionInfo.get("name"));
                    fos = new FileOutputStream(file);
                } else {
                    downloadDir = SdkInterfaceManager.getHostApplicationItf()
                            .getApplication().getFilesDir().getAbsolutePath();
                    String fileName = versionInfo.get("name");
                    fos = context.openFileOutput(fileName,
                            Context.MODE_WORLD_READABLE);
                }

                String url = SdkInterfaceManager.getHostApplicationItf()
                        .getApplication().getPackageName()
                        .endsWith(".home") ? versionInfo.get("device_url")
                        : versionInfo.get("url");
                Log.e("sub", "url=" + url);
                HttpGet get = new HttpGet(url);
                DefaultHttpClient client = new DefaultHttpClient();
                HttpParams httpParam = client.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParam, 10 * 1000);
                HttpConnectionParams.setSoTimeout(httpParam, 10 * 1000);
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == 200) {
                    long total = response.getEntity().getContentLength();
                    is = response.getEntity().getContent();
                    // 下载文件

                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while (true) {
                        int l = is.read(buffer);
                        // 没有下载完成
                        if (l > 0) {
                            count += l;
                        } else {
                            // 下载完成
                            stateHandler.sendEmptyMessage(2);
                            break;
                        }
                        if (total > 0) {
                            progress = (int) (((float) count / total) * 100);
                            // 更新进度
                            stateHandler.sendEmptyMessage(1);
                        }
                        fos.write(buffer, 0, l);
                        // 已取消则停止下载
                        if (cancelled) {
                            break;
                        }
                    }
                    fos.close();
                    is.close();
                } else {
                    stateHandler.sendEmptyMessage(5);
                }
            } catch (Exception e) {
                stateHandler.sendEmptyMessage(5);
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                }
                try {
                    if (is != null) is.close();
                } catch (IOException e) {
                }
            }
            // 取消下载对话框显示
            if (downloadDialog != null)
                downloadDialog.dismiss();
            if (resultHandler != null)
                resultHandler.sendEmptyMessage(101);
        }
    }

    private static File resolveInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    private void installApk() {
        File apkfile;
        try {
            apkfile = resolveInDir(new File(downloadDir), versionInfo.get("name"));
        } catch (IOException e) {
            return;
        }
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkfile),
                "application/vnd.android.package-archive");
        context.startActivity(i);
        // 退出
        SdkInterfaceManager.getHostApplicationItf().exit();
    }
    private String downloadDir;
}
