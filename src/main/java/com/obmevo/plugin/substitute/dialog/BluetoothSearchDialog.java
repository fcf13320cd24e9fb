/*
 * Shows a singleton dialog that scans over Bluetooth for nearby units, lists them, and binds the
 * chosen one by saving its address and handing off to DeviceStateManager. onCreate picks the mode
 * from the device type and the saved address: either it shows the bound unit and waits for the
 * user to pick and confirm, or it scans at once and auto-connects to the first unit found after
 * five seconds. A scan callback fills the shared foundDevices list. Two counters, scanGeneration
 * and timeoutCount, make only the latest delayed auto-connect or timeout message act. The host
 * global flag "isSearchBlue" gates every scan, and onStop releases the singleton.
 */
package com.obmevo.plugin.substitute.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.bluetooth.BluetoothStatusCallback;
import com.obmevo.plugin.substitute.device.manager.DeviceManager;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment2.BindByIdFragment;
import com.obmevo.plugin.substitute.fragment2.GetQrFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan results, the timers and the UI fields all live on this one dialog object, which is reused
 * until onStop clears the static instance.
 */
public class BluetoothSearchDialog extends Dialog implements View.OnClickListener {

    /**
     * Only one dialog exists at a time; onStop sets this back to null, so the next getInstance
     * builds a fresh dialog and reruns onCreate.
     */
    private static BluetoothSearchDialog instance;
    /**
     * Static and replaced on every getInstance call, so only the most recent caller hears
     * onDeviceBound.
     */
    private static BluetoothStatusCallback callback;
    private ListView deviceList;
    private TextView titleText;
    private TextView tipsText;
    private TextView searchTipsText;
    private Button searchButton;
    private LinearLayout connectLayout;
    private TextView connectNameText;
    private View connectLine;
    private View searchLine;
    private LinearLayout selectLayout;
    private TextView addressText;
    private Button connectButton;
    private Button cancelButton;
    private BluetoothDevice selectedDevice;
    private ImageView searchIcon;
    /**
     * Shared by the adapter, the scan callback, the auto-connect handler and connectDevice;
     * entries are unique because adds check contains first.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();
    private CommonAdapter<BluetoothDevice> deviceAdapter;
    private Context context;
    private float widthScale;
    private float heightScale;
    DisplayMetrics displayMetrics;
    private Animation scanAnimation;
    private ActionSheetDialog actionSheet;
    private final String deviceName = StringResolver.resolve(R.string.DEVICE_NAME);
    int dialogWidth = 0;
    int dialogMaxHeight = 0;
    /**
     * Starts at 1, so the third tap on the title opens the manual bind dialog (1→2, 2→3, then 3
     * triggers and resets).
     */
    int titleClickCount = 1;

    /**
     * Back-key toggle: 1 means the next back press only shows a toast, 2 means it sends the task
     * to the background.
     */
    private int keyPressState = 1;
    /**
     * Mirrors the last setCancelable value, because Dialog exposes no getter; onKeyDown reads it.
     */
    private boolean cancelable = false;

    public BluetoothSearchDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    /**
     * Passing a different context to a live instance has no effect; only the callback is updated.
     */
    public static BluetoothSearchDialog getInstance(Context context, BluetoothStatusCallback callback) {
        if (instance == null) {
            instance = new BluetoothSearchDialog(context);
        }

        BluetoothSearchDialog.callback = callback;
        return instance;
    }

    /**
     * The flag is set before any startSearch call below, because startSearch returns early unless
     * "isSearchBlue" is true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.hideDialogUIMenu(this);
        View dialogView = getLayoutInflater().inflate(R.layout.search_bluetooth, null);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isSearchBlue",true);
        initDisplayMetrics();

        CommonUtils.hideAppBackBtn();

        // Width is the smaller of the two scaled screen sides, so it fits both orientations; on
        // 1080x1920 it is min(771, 1371) = 771 px.
        int width = (int) (displayMetrics.widthPixels * 0.71428573F);
        int height = (int) (displayMetrics.heightPixels * 0.71428573F);

        if (width > height) {
            dialogWidth = height;
        } else {
            dialogWidth = width;
        }
        // Height cap scales from a 1280 px reference; at 1920 px, heightScale is 1.5 and the cap
        // is 960 px.
        dialogMaxHeight = (int) (640f * heightScale);

        Log.e("sub", "swidth=" + dialogWidth + "," + displayMetrics.widthPixels);

        setContentView(dialogView, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        connectLayout = (LinearLayout) V.f(dialogView, R.id.connect_device);
        connectNameText = (TextView) V.f(dialogView, R.id.connect_name);
        searchButton = (Button) V.f(dialogView, R.id.btn_search);
        deviceList = (ListView) V.f(dialogView, R.id.search_devices);
        titleText = (TextView) V.f(dialogView, R.id.dialog_title);
        tipsText = (TextView) V.f(dialogView, R.id.tips);
        searchTipsText = (TextView) V.f(dialogView, R.id.search_tips);
        searchIcon = (ImageView) V.f(dialogView, R.id.search_icon);
        connectLine = V.f(dialogView, R.id.connect_line);
        searchLine = V.f(dialogView, R.id.search_line);
        selectLayout = (LinearLayout) V.f(dialogView, R.id.sel_layout);
        connectButton = (Button) V.f(dialogView, R.id.btn_connect);
        cancelButton = (Button) V.f(dialogView, R.id.btn_cancel);
        addressText = (TextView) V.f(dialogView, R.id.btn_set_address);

        // One full turn per second about the icon centre, repeated forever (-1), used as the
        // searching spinner.
        scanAnimation = new RotateAnimation(0.0F, 359.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scanAnimation.setDuration(1000);
        scanAnimation.setFillAfter(true);
        scanAnimation.setRepeatCount(-1);

        titleText.setText(StringResolver.resolve(R.string.current_) + deviceName);

        // Each row shows the device name with the shortened address from formatMac, for example
        // "Name(56789ABC)".
        deviceAdapter = new CommonAdapter<BluetoothDevice>(MainFragmentController.getInstance().getOwner(), foundDevices,
                R.layout.device_list_item) {
            @Override
            public void convert(ViewHolder holder, BluetoothDevice bluetoothDevice) {
                bindItem(holder, bluetoothDevice);
            }

            public void bindItem(ViewHolder holder, BluetoothDevice device) {
                if (device != null) {
                    TextView nameTv = (TextView) holder.getView(R.id.device_name);
                    nameTv.setText(deviceName + "(" + formatMac(device.getAddress()) + ")");
                }
            }

        };

        // Type 3 with a saved address means a unit is already bound: show it, skip the scan and
        // let the user start one, and allow cancel. Otherwise the dialog cannot be cancelled and a
        // scan starts at once.
        if (DeviceStateManager.getInstance().manager.getDeviceType() == 3) {
            if (!SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
                showConnectedDevice();
                tipsText.setText(StringResolver.resolve(R.string.please_choose_device) + deviceName);
                searchButton.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);

                searchTipsText.setText(StringResolver.resolve(R.string.choose) + deviceName + "...");

                setCancelable(true);
                cancelable = true;
            } else {
                connectLayout.setVisibility(View.GONE);
                connectLine.setVisibility(View.GONE);
                tipsText.setText(StringResolver.resolve(R.string.five_seconds_auto_conn));

                setCancelable(false);
                cancelable = false;

                startSearch();
            }
        } else {
            // For other types, cancel is allowed only when an address is already saved, and a scan
            // always starts.
            if (!SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
                setCancelable(true);
                cancelable = true;
            } else {
                setCancelable(false);
                cancelable = false;
            }
            connectLayout.setVisibility(View.GONE);
            connectLine.setVisibility(View.GONE);
            tipsText.setText(StringResolver.resolve(R.string.five_seconds_auto_conn));
            startSearch();
        }
        deviceList.setAdapter(deviceAdapter);

        // In type 3 with a saved address, a tap only opens the confirm panel and locks the list
        // and search button until Connect or Cancel; in every other case the tapped unit is bound
        // at once.
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedDevice = (BluetoothDevice) parent.getItemAtPosition(position);

                if (DeviceStateManager.getInstance().manager.getDeviceType() == 3) {
                    if (!SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
                        selectLayout.setVisibility(View.VISIBLE);
                        deviceList.setClickable(false);
                        searchButton.setClickable(false);
                    } else {
                        connectDevice(selectedDevice);
                    }
                } else {
                    connectDevice(selectedDevice);
                }
            }
        });

        // Registered on each onCreate and never removed here. Found units are kept only if their
        // address starts with the fixed six-character prefix below, and the list is refreshed.
        DeviceStateManager.getInstance().manager.addScanCallback(new DeviceManager.ScanCallback() {

            @Override
            public void onDeviceFound(Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

                SdkInterfaceManager.getHostApplicationItf().addlog("ble searching..."+device.getAddress()+","+device.getName());
                if (device != null && device.getAddress()!=null
                        && device.getAddress().substring(0, 6).equals("97:13:")) {
                    if (!foundDevices.contains(device)) {
                        foundDevices.add(device);
                    }

                    Log.e("sub", StringResolver.resolve(R.string.yjh) + "(" + device.getAddress() + ")");

                    deviceAdapter.setData(foundDevices);
                    deviceAdapter.notifyDataSetChanged();

                    // When the list makes the dialog taller than dialogMaxHeight, the content is
                    // reset to a fixed height so the list scrolls instead.
                    if (dialogView.getHeight() > dialogMaxHeight) {
                        setContentView(dialogView, new LinearLayout.LayoutParams(dialogWidth, dialogMaxHeight));
                    }
                    searchLine.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScanFinished() {
                SdkInterfaceManager.getHostApplicationItf().addlog("ble searching...finish");
                timeoutCount++;
                DeviceStateManager.getInstance().scanning = false;
                searchButton.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                setCancelable(true);
                cancelable = true;
                searchTipsText.setText(StringResolver.resolve(R.string.choose) + deviceName + "...");
                stopSearch();
                // With results, auto-connect is armed unless the type-3 bound case is waiting for
                // a manual choice.
                if (foundDevices.size() > 0) {
                    if (DeviceStateManager.getInstance().manager.getDeviceType() == 3) {
                        if (!SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
                            tipsText.setText(StringResolver.resolve(R.string.please_choose_device) + deviceName);
                        } else {
                            tipsText.setText(StringResolver.resolve(R.string.five_seconds_auto_conn));
                            startAutoConnect();
                        }
                    } else {
                        tipsText.setText(StringResolver.resolve(R.string.five_seconds_auto_conn));
                        startAutoConnect();
                    }
                } else {
                    // With no results: if the bound unit is shown, ask to retry; if an address is
                    // saved, prompt to bind first; with no saved address, scan again, so the loop
                    // repeats until something is found.
                    searchLine.setVisibility(View.GONE);
                    if (connectLayout.getVisibility() == View.VISIBLE) {
                        tipsText.setText(StringResolver.resolve(R.string.search_no_yjh_try_again));
                    }else{
                        if(!SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
                            tipsText.setText(StringResolver.resolve(R.string.search_no_yjh_first_bind));
                        }else{
                            startSearch();
                        }
                    }
                }
            }
        });

        searchButton.setOnClickListener(this);

        // Closes the confirm panel and unlocks the list before connecting, so both stay usable
        // even when no device is selected.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceList.setClickable(true);
                searchButton.setClickable(true);
                selectLayout.setVisibility(View.GONE);

                if (selectedDevice == null) {
                    return;
                }

                connectDevice(selectedDevice);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceList.setClickable(true);
                searchButton.setClickable(true);
                selectLayout.setVisibility(View.GONE);
            }
        });


        // Sheet position 0 opens the QR fragment and position 1 opens bind-by-ID; the sheet closes
        // after either choice.
        ItemClickListener sheetItemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(Object obj, int pos) {

                switch (pos) {
                    case 0:
                        MainFragmentController.getInstance().chgFragment(GetQrFragment.class.getName());
                        break;
                    case 1:
                        MainFragmentController.getInstance().chgFragment(BindByIdFragment.class.getName());
                        break;
                }
                actionSheet.dismiss();
            }
        };
        actionSheet = new ActionSheetDialog(null, null, StringResolver.resolve(R.string.cancel_), new String[]{StringResolver.resolve(R.string.scan_xjb_code),
                StringResolver.resolve(R.string.input_) + StringResolver.resolve(R.string.DEVICE_NAME) + "S/N"}, null, MainFragmentController.getInstance().getOwner(), ActionSheetDialog.DialogType.ActionSheet, sheetItemClickListener);
        // Incrementing scanGeneration invalidates any pending auto-connect before the manual bind
        // dialog opens.
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothSearchDialog.this.dismiss();
                stopSearch();
                foundDevices.clear();
                scanGeneration++;
                MachineBindDialog machineBindDialog = new MachineBindDialog(MainFragmentController.getInstance().getOwner(), 0);
                machineBindDialog.show();
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickCount == 3) {
                    titleClickCount = 1;
                    stopSearch();
                    foundDevices.clear();
                    scanGeneration++;
                    BluetoothSearchDialog.this.dismiss();
                    MachineBindDialog machineBindDialog = new MachineBindDialog(MainFragmentController.getInstance().getOwner(), 0);
                    machineBindDialog.show();
                } else {
                    titleClickCount++;
                }

            }
        });

    }

    /**
     * When the dialog cannot be cancelled, the first back press shows a toast and the second moves
     * the whole task to the background, alternating after that.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!cancelable && keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyPressState == 1) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.again_pressing_to_exit));
                keyPressState =2;
            } else {
                keyPressState =1;
                MainFragmentController.getInstance().getOwner().moveTaskToBack(true);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void showConnectedDevice() {
        connectLayout.setVisibility(View.VISIBLE);
        connectLine.setVisibility(View.VISIBLE);
        connectNameText.setText(deviceName + "(" + formatMac(SdkPreferenceUtil.getInstance().getBluetoothMac()) + ")");
    }

    /**
     * Manual bind path, shared by list taps and the Connect button: it clears the "noble" mode
     * when it is "1", stops any scan, saves the address, binds, notifies the callback and closes
     * the dialog.
     */
    private void connectDevice(BluetoothDevice device) {
        deviceList.setClickable(true);
        searchButton.setClickable(true);
        SdkInterfaceManager.getHostApplicationItf().addlog("ble connt by hands");
        connectLayout.setVisibility(View.GONE);
        connectLine.setVisibility(View.GONE);
        if (SdkPreferenceUtil.getInstance().getString("noble", "").equals("1")) {
            SdkPreferenceUtil.getInstance().setString("noble", "0");
            SdkPreferenceUtil.getInstance().setString("BrightscreenWay", "0");
            DeviceStateManager.getInstance().manager.setMode(0);
        }
        if (DeviceStateManager.getInstance().manager.isScanning()) {
            Log.e("sub", "stop ble 2");
            DeviceStateManager.getInstance().manager.stopScan();
        }

        // The saved address is what later onCreate calls check to choose the bound or unbound
        // mode.
        SdkPreferenceUtil.getInstance().setBluetoothMac(device.getAddress());

        bindDevice();

        if (callback != null) {
            callback.onDeviceBound();
        }

        foundDevices.clear();
        dismiss();
    }

    private int scanGeneration = 0;

    /**
     * Each call stamps its delayed message with a new scanGeneration; any later increment, from
     * another call or a manual path, makes the older message do nothing.
     */
    private void startAutoConnect() {
        scanGeneration++;
        Handler autoConnectHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the latest scheduled auto-connect may run
                if (msg.what == scanGeneration && foundDevices.size() > 0) {
                    // Incremented again right away, so a duplicate delivery cannot bind twice.
                    scanGeneration++;
                    SdkInterfaceManager.getHostApplicationItf().addlog("ble connt by auto");
                    // Auto-connect always takes the first unit found, meaning the earliest to
                    // arrive.
                    BluetoothDevice device = foundDevices.get(0);
                    if (DeviceStateManager.getInstance().manager.isScanning()) {
                        Log.e("sub", "stop ble 1");
                        DeviceStateManager.getInstance().manager.stopScan();
                    }

                    SdkPreferenceUtil.getInstance().setBluetoothMac(device.getAddress());

                    bindDevice();

                    if (callback != null) {
                        callback.onDeviceBound();
                    }

                    foundDevices.clear();
                    dismiss();
                }
                return false;
            }
        });

        // The message's "what" carries the generation; after 5000 ms the handler compares it to
        // the current value.
        autoConnectHandler.sendEmptyMessageDelayed(scanGeneration, 5000);
    }

    /**
     * Clears the bind type on the current user if there is one; device type 0 then connects
     * directly, and every other type resets the manager.
     */
    private void bindDevice() {
        if (SdkInterfaceManager.getHostApplicationItf().get_me() != null) {
            SdkInterfaceManager.getHostApplicationItf().get_me().setBind_type(0);
        }

        if (DeviceStateManager.getInstance().manager.getDeviceType() == 0) {
            DeviceStateManager.getInstance().connect();
        } else {
            DeviceStateManager.getInstance().manager.reset();
        }
    }

    /**
     * 初始化分辨率宽高
     */
    public void initDisplayMetrics() {
        // Scale factors are relative to a 720x1280 reference; a 1080x1920 screen gives 1.5 for
        // both.
        try {
            displayMetrics = context.getResources().getDisplayMetrics();

            widthScale = displayMetrics.widthPixels / 720.0f;
            heightScale = displayMetrics.heightPixels / 1280.0f;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The flag is set again here because onStop clears it, and it must be true for startSearch to
     * run after the dialog is reshown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isSearchBlue",true);
    }

    /**
     * Stops scanning and clears shared state, including the static instance and "isSearchBlue",
     * then restores the host back button.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (DeviceStateManager.getInstance().manager.isScanning()) {
            Log.e("sub", "stop ble 4");
            DeviceStateManager.getInstance().manager.stopScan();
        }
        instance = null;
        foundDevices.clear();
        deviceAdapter.setData(foundDevices);
        deviceAdapter.notifyDataSetChanged();
        DeviceStateManager.getInstance().scanning = false;
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isSearchBlue",false);
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                startSearch();
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty input is returned unchanged. If the input is shorter than 11 characters,
     * substring throws, the error is logged, and the original string is returned.
     */
    private String formatMac(String mac) {
        try {
            if (mac == null || mac.equals("")) {
                return mac;
            }
            // 取最后11位并去掉冒号，A90 替换为 A00
            mac = mac.substring(mac.length() - 11, mac.length()).replace(":", "");

            // Example: "12:34:56:78:9A:BC" keeps "56:78:9A:BC", giving "56789ABC"; any "A90" in
            // the result becomes "A00".
            if (mac.contains("A90")) {
                mac = mac.replace("A90", "A00");
            }
        } catch (Exception e) {
            SdkInterfaceManager.getHostApplicationItf().addlog("changeMac error = " + e.toString());
        }
        return mac;
    }

    /**
     * The spinner is restarted after the window appears, but only while a search is in progress
     * (search button hidden and icon visible).
     */
    @Override
    public void show() {
        super.show();
        // 显示搜索的菊花界面
        if (searchButton.getVisibility() == View.GONE && searchIcon.getVisibility() == View.VISIBLE) {
            searchIcon.startAnimation(scanAnimation);
        }
    }


    /**
     * Clears old results, shows the spinner, then either starts a real scan or only marks the
     * manager as connecting, and arms the 30 s timeout either way.
     */
    private void startSearch() {
        Log.e("sub","SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get(isSearchBlue)="+SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isSearchBlue"));
        if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isSearchBlue")==null || !(boolean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isSearchBlue")){
            return;
        }
        // 显示搜索的菊花界面
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.startAnimation(scanAnimation);
        searchButton.setVisibility(View.GONE);
        searchTipsText.setText(StringResolver.resolve(R.string.search_) + deviceName + "...");

        if (DeviceStateManager.getInstance().manager.getDeviceType() == 3) {
            if (!SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
                tipsText.setText(StringResolver.resolve(R.string.please_choose_device) + deviceName);
            } else {
                tipsText.setText(StringResolver.resolve(R.string.five_seconds_auto_conn));
            }
        } else {
            tipsText.setText(StringResolver.resolve(R.string.five_seconds_auto_conn));
        }
        foundDevices.clear();
        deviceAdapter.setData(foundDevices);
        deviceAdapter.notifyDataSetChanged();
        searchLine.setVisibility(View.GONE);
        DeviceStateManager.getInstance().scanning = true;
        // A scan runs when no address is saved or the type is 3 or 4; otherwise only the
        // connecting flag is set, and no scan starts.
        if (SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty() || (DeviceStateManager.getInstance().manager.getDeviceType() == 3 || DeviceStateManager.getInstance().manager.getDeviceType() == 4)) {
            DeviceStateManager.getInstance().manager.startScan();
        } else {
            DeviceStateManager.getInstance().connecting = true;
        }

        scheduleTimeout();
    }

    /**
     * Created lazily on the host application's main looper, so timeout messages run on the UI
     * thread.
     */
    private Handler timeoutHandler;
    /**
     * A timeout message fires only if its "what" still equals this counter; scheduleTimeout,
     * onScanFinished and onTimeout each increment it, which cancels older messages.
     */
    int timeoutCount = 0;

    private synchronized void scheduleTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler(SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == timeoutCount) {
                        onTimeout();
                    }
                    return false;
                }
            });
        }
        // Example: the first search posts 1 and finishing the scan moves the counter to 2, so
        // message 1 is ignored when it arrives 30 s later.
        timeoutCount++;
        timeoutHandler.sendEmptyMessageDelayed(timeoutCount, 30000);
    }

    /**
     * Stops the scan and clears the connecting flag; if stopScan leads to onScanFinished, that
     * callback updates the UI.
     */
    private synchronized void onTimeout() {
        timeoutCount++;

        Log.e("sub", "ble close 3");
        DeviceStateManager.getInstance().connecting = false;
        DeviceStateManager.getInstance().manager.stopScan();
    }

    /**
     * Stops the spinner and any active scan, but leaves the list and the timeout counters
     * unchanged.
     */
    private void stopSearch() {
        searchIcon.clearAnimation();
        if (DeviceStateManager.getInstance().manager.isScanning()) {
            DeviceStateManager.getInstance().manager.stopScan();
        }
    }

}
