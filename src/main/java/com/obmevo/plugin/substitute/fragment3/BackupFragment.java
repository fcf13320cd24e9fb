/*
 * Lets the user pick a storage location and copies the saved picture folder there as a backup.
 * initView lists each fixed volume that reports free space, plus an entry for each USB
 * mass-storage device that opens, then waits for a tap. A confirmed tap either copies the folder
 * with FileUtil for an ordinary volume, or hands it to backupToUsb, which writes it through the
 * libaums file system on a pooled worker thread. A broadcast receiver handles USB attach, detach
 * and permission replies, and shares the current USB root and the list of written top-level
 * entries with the copy code.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.FileUtil;
import com.obmevo.plugin.substitute.common.StorageUtil;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.LogErrorDialog;
import com.obmevo.plugin.substitute.entity.PathBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据备份
 */
public class BackupFragment extends BaseFragment {
    private ListView listView;
    private View rootView;

    private CommonAdapter<PathBean> pathAdapter;
    /**
     * Backs the list adapter; entries are appended in place and re-handed to the adapter with
     * setData before each notifyDataSetChanged.
     */
    private List<PathBean> paths = new ArrayList<>();

    private ImageView backButton;

    private LinearLayout loadingLayout;
    private TextView loadingText;

    /**
     * Result of the latest scan only; findUsbDevice searches this array, so a permission reply can
     * be matched only to a device from the most recent scanUsbDevices call.
     */
    private UsbMassStorageDevice[] usbDevices;
    private UsbFile currentUsbFile;//当前使用的存储路径
    /**
     * Holds only the top-level entries that copyTree created directly under currentUsbFile;
     * backupToUsb checks names here to skip repeat backups, and a detach broadcast clears it.
     */
    private List<UsbFile> usbFiles = new ArrayList<>();

    /**
     * A cached pool reuses idle threads and starts new ones when none is free.
     */
    private ExecutorService executor;//执行器

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_beifen, container, false);

        listView = V.f(rootView, R.id.my_listview);

        backButton = V.f(rootView, R.id.iv_back);
        TextView tv_back=V.f(rootView,R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        loadingLayout = V.f(rootView, R.id.loading_ll);
        loadingText = V.f(rootView, R.id.tv_loading);


        pathAdapter = new CommonAdapter<PathBean>(getOwner(), paths, R.layout.item_list_path) {
            @Override
            public void convert(ViewHolder viewHolder, PathBean object) {
                bindPath(viewHolder, object);
            }

            private void bindPath(ViewHolder holder, PathBean model) {
                holder.setText(R.id.tv_name, model.getName()+"");
            }
        };
        listView.setAdapter(pathAdapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // Must run after pathAdapter is assigned, because this call and initUsbDevice (reached
        // synchronously when permission is already held) both push data into the adapter.
        loadStoragePaths();

        bindItemClick();

        // Created last; backups start only from list taps, which arrive after initView has
        // returned.
        executor = Executors.newCachedThreadPool();
        return rootView;
    }

    /**
     * 备份数据
     */
    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's PathBean; nothing is copied until OK is pressed in the confirm
                // dialog that shows its name.
                final PathBean bean = (PathBean) parent.getItemAtPosition(position);
                final LogErrorDialog dialog=CommonUtils.showDialog(StringResolver.getString(R.string.ensure_backup) + bean.getName() + "?");
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            loadingText.setText(StringResolver.getString(R.string.backuping));
                            loadingLayout.setVisibility(View.VISIBLE);

                            //先检测文件是否存在，不存在就创建
                            File file = new File(bean.getPath() + "/qm/backups");
                            if (!file.exists()) {
                                Log.e("sub", "file create");
                                file.mkdirs();
                            }
                            // Entries added by initUsbDevice are named "USB存储设备", so they take
                            // this branch; the fixed volumes listed in loadStoragePaths go to the
                            // FileUtil copy.
                            if (bean.getName().contains("USB")){
                                File oldFile = new File(FileUtil.getOldPicFilePath());
                                // backupToUsb can return without copying (no USB root, or a
                                // same-named entry already written) and otherwise only queues the
                                // copy, yet the preference below is written either way.
                                backupToUsb(oldFile);
                                SdkPreferenceUtil.getInstance().setString("photopath", bean.getPath()+"/qm/backups");
                            }else {
                                // Runs synchronously on the UI thread, so the screen changes back
                                // only after the copy call returns.
                                FileUtil.copyFolder(FileUtil.getOldPicFilePath(), bean.getPath() + "/qm/backups");
                                SdkPreferenceUtil.getInstance().setString("photopath", bean.getPath()+"/qm/backups");
                                MainFragmentController.getInstance().chgFragment("back");
                            }
                        } catch (Exception e) {
                            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.backup_fail));
                        } finally {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }

    /**
     * 加载存储路径
     */
    private void loadStoragePaths() {
        // Each fixed volume is listed only when its available space is above zero, in the order
        // Sdcard, Sdcard2, eMMC, other card.
        if (StorageUtil.getExternaltStorageAvailableSpace() > 0) {
            paths.add(new PathBean("Sdcard", StorageUtil.getExternalStorageDirectory()));
        }
        if (StorageUtil.getSdcard2StorageAvailableSpace() > 0) {
            paths.add(new PathBean("Sdcard2", StorageUtil.getSdcard2StorageDirectory()));
        }
        if (StorageUtil.getEmmcStorageAvailableSpace() > 0) {
            paths.add(new PathBean(StringResolver.getString(R.string.emmc), StorageUtil.getEmmcStorageDirectory()));
        }
        if (StorageUtil.getOtherExternaltStorageAvailableSpace() > 0) {
            paths.add(new PathBean(StringResolver.getString(R.string.othercard), StorageUtil.getOtherExternalStorageDirectory()));
        }


        /**
         * 添加USB device
         */
        registerUsbReceiver();
        scanUsbDevices();

        // Also covers USB entries that initUsbDevice appended during the scan.
        pathAdapter.setData(paths);
        pathAdapter.notifyDataSetChanged();
    }

    private void registerUsbReceiver() {
        SdkInterfaceManager.getHostApplicationItf().addlog("申请USB权限...");
        IntentFilter deviceFilter = new IntentFilter();
        deviceFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        deviceFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        getOwner().registerReceiver(usbReceiver, deviceFilter);

        // Attach and detach are system broadcasts; this action is the app's own, sent back through
        // the PendingIntent built in scanUsbDevices.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        getOwner().registerReceiver(usbReceiver, filter);

    }


    private void scanUsbDevices() {
        SdkInterfaceManager.getHostApplicationItf().addlog("开始读取设备列表...");
        UsbManager manager = (UsbManager) getOwner().getSystemService(Context.USB_SERVICE);
        // Each device found is either opened now, if permission is already held, or gets a
        // permission request whose answer arrives later as ACTION_USB_PERMISSION in usbReceiver.
        usbDevices = UsbMassStorageDevice.getMassStorageDevices(getOwner());

        // One PendingIntent is shared by all requests; the system adds EXTRA_DEVICE and
        // EXTRA_PERMISSION_GRANTED to the reply, which is how the receiver tells devices apart.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(getOwner(), 0, new Intent(ACTION_USB_PERMISSION), 0);
        for (UsbMassStorageDevice device : usbDevices) {
            UsbDevice usbDevice = device.getUsbDevice();
            if (manager.hasPermission(usbDevice)) {
                SdkInterfaceManager.getHostApplicationItf().addlog("检测到有权限，直接读取");
                initUsbDevice(device);
            } else {
                SdkInterfaceManager.getHostApplicationItf().addlog("检测到设备，但是没有权限，进行申请");
                manager.requestPermission(usbDevice, permissionIntent);
            }
        }

        if (usbDevices.length == 0) {
            SdkInterfaceManager.getHostApplicationItf().addlog("未检测到有任何存储设备插入");
        }
    }

    /**
     * Used both as the receiver's filter action and the PendingIntent's action, so the two must
     * stay identical.
     */
    private static final String ACTION_USB_PERMISSION = "com.obmevo.yjh.home.USB_PERMISSION";
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                //授予权限
                case ACTION_USB_PERMISSION:
                    SdkInterfaceManager.getHostApplicationItf().addlog("接收到自定义广播");
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            SdkInterfaceManager.getHostApplicationItf().addlog("用户已授权，可以进行读取操作");
                            // findUsbDevice returns null when the granted device is not in the
                            // latest scan; initUsbDevice then throws on device.init() inside its
                            // try, so the case is only logged.
                            initUsbDevice(findUsbDevice(usbDevice));
                        } else {
                            SdkInterfaceManager.getHostApplicationItf().addlog("未获取到设备信息");
                        }
                    } else {
                        SdkInterfaceManager.getHostApplicationItf().addlog("用户未授权，读取失败");
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    UsbDevice device_ADD = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device_ADD != null) {
                        SdkInterfaceManager.getHostApplicationItf().addlog("接收到存储设备插入广播，尝试读取");
                        // Rescans every attached device, not just the new one, re-initializing any
                        // that already have permission.
                        scanUsbDevices();
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    UsbDevice device_REMOVE = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device_REMOVE != null) {
                        SdkInterfaceManager.getHostApplicationItf().addlog("接收到存储设备拔出广播");
                        // With currentUsbFile null, backupToUsb stops at its first check until
                        // another device is opened.
                        usbFiles.clear();//清空U盘文件
                        currentUsbFile=null;
                    }
                    break;
            }
        }
    };

    /**
     * 通过usb设备查找对应的存储设备
     *
     * @param matchDevice usb设备
     */
    private UsbMassStorageDevice findUsbDevice(UsbDevice matchDevice) {
        // Linear search by equals over the array from the latest scan; null means no match.
        for (UsbMassStorageDevice device : usbDevices) {
            UsbDevice usbDevice = device.getUsbDevice();
            if (matchDevice.equals(usbDevice)) {
                return device;
            }
        }
        return null;
    }

    private void initUsbDevice(UsbMassStorageDevice device) {
        try {
            // init must precede getPartitions; only the first partition is used, and a device with
            // none throws inside the try and is logged.
            device.init();
            FileSystem fileSystem = device.getPartitions().get(0).getFileSystem();
            UsbFile root = fileSystem.getRootDirectory();
            String name = fileSystem.getVolumeLabel();
            SdkInterfaceManager.getHostApplicationItf().addlog("正在读取U盘" + name);
            // All USB writes go under this root; the list entry added next carries no usable path,
            // so the USB branch relies on this field instead.
            currentUsbFile = root;
            paths.add(new PathBean("USB存储设备", ""));
            pathAdapter.setData(paths);
            pathAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            SdkInterfaceManager.getHostApplicationItf().addlog("读取失败，异常：" + e.getMessage());
        }

    }


    /**
     * 备份到USB,使用线程
     */
    public void backupToUsb(final File source) {
        // Precondition: a device must have been opened by initUsbDevice and not detached since.
        if (currentUsbFile == null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("未检测到U盘目录");
            return;
        }
        // Example: after folder "pics" is backed up once, usbFiles holds a directory named "pics",
        // so a second request logs and returns; a same-named file is skipped only when its length
        // matches the source, otherwise copying proceeds.
        if (usbFiles != null) {
            for (UsbFile file : usbFiles) {
                if (file.getName().equals(source.getName())) {
                    if (file.isDirectory()) {
                        SdkInterfaceManager.getHostApplicationItf().addlog("目录" + source.getName() + "已存在，请删除后再试");
                        return;
                    } else {
                        if (file.getLength() == source.length()) {
                            SdkInterfaceManager.getHostApplicationItf().addlog(source.getName() + "已存在，不需要写入");
                            return;
                        }
                    }
                }
            }
        }
        // The copy runs off the UI thread; navigation back is posted with runOnUiThread because
        // fragment changes must happen on the main thread.
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        copyTree(source, currentUsbFile);
                        getOwner().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainFragmentController.getInstance().chgFragment("back");
                            }
                        });

                    }
                }
        );
    }

    /**
     * Recursive copy: a directory is created on the USB side and each child copied into it, a file
     * is created and streamed. Example: for source pics holding a.jpg, createDirectory("pics")
     * under the root is recorded in usbFiles, then a.jpg is created inside it and not recorded. An
     * IOException while creating a directory skips that whole subtree; one while creating a file
     * skips only that file.
     */
    private void copyTree(File source, UsbFile target) {
        if (source.isDirectory()) {
            try {
                UsbFile newTarget = target.createDirectory(source.getName());
                if (target == currentUsbFile) {
                    usbFiles.add(newTarget);
                }
                File[] children = source.listFiles();
                for (File child : children) {
                    copyTree(child, newTarget);
                }
            } catch (IOException e) {
                SdkInterfaceManager.getHostApplicationItf().addlog("创建目录" + source.getName() + "时,IO异常");
            }
        } else {
            try {
                UsbFile newTarget = target.createFile(source.getName());
                if (target == currentUsbFile) {
                    usbFiles.add(newTarget);
                }
                writeFile(newTarget, source);
            } catch (IOException e) {
                SdkInterfaceManager.getHostApplicationItf().addlog("创建文件" + source.getName() + "时,IO异常");
            }
        }

    }

    /**
     * Streams the local file into the new USB file; any exception during the copy deletes the
     * partially written target.
     */
    private void writeFile(final UsbFile file, File source) {
        try {
            FileInputStream is = new FileInputStream(source);
            OutputStream os = new UsbFileOutputStream(file);
            copyStream(os, is);
            SdkInterfaceManager.getHostApplicationItf().addlog("文件" + source.getName() + "已写入U盘");
        } catch (Exception e) {
            // deleted here on the worker, so no other write to the USB file system runs meanwhile
            SdkInterfaceManager.getHostApplicationItf().addlog("写入" + e.getMessage() + "出错,执行删除");
            try {
                file.delete();
            } catch (IOException e1) {
                SdkInterfaceManager.getHostApplicationItf().addlog("删除" + file.getName() + "失败");
            }
        }
    }

    /**
     * Reads in 8192-byte chunks until read returns -1, writing only len bytes each time so the
     * last short chunk is not padded; flush precedes close so buffered bytes reach the device.
     */
    private void copyStream(OutputStream os, InputStream is) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        os.flush();
        os.close();
        is.close();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the field after unregistering makes a repeated onStop skip the second unregister
        // call.
        if (usbReceiver != null) {
            getOwner().unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
    }

    @Override
    public String getRealName() {
        return "SubBeiFen";
    }

}
