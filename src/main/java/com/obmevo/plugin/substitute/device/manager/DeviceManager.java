package com.obmevo.plugin.substitute.device.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.plugin.substitute.common.InteractionWithFirmware;
import com.obmevo.plugin.substitute.common.MessageReadCommon;
import com.obmevo.plugin.substitute.common.str_fm_t;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth side of the hardware base: discovery of nearby devices and a serial (SPP) link to
 * one of them that carries the 24-byte firmware frames both ways.
 */
public class DeviceManager {

    public interface ScanCallback {
        /** intent is the system's ACTION_FOUND broadcast (extra BluetoothDevice.EXTRA_DEVICE). */
        void onDeviceFound(Intent intent);

        void onScanFinished();
    }

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String MODE_KEY = "bluetoothDeviceMode";

    private final List<ScanCallback> scanCallbacks = new ArrayList<ScanCallback>();
    private BroadcastReceiver scanReceiver;
    private boolean scanning = false;
    private boolean savedFound = false;
    private BluetoothSocket socket;
    private OutputStream output;
    private volatile int connectGeneration = 0;

    public void addScanCallback(ScanCallback callback) {
        if (!scanCallbacks.contains(callback)) {
            scanCallbacks.add(callback);
        }
    }

    /**
     * How the base is bound, kept across restarts: 0 bound by scanning (default), 3 bound by
     * typing its serial number.
     */
    public int getDeviceType() {
        try {
            return Integer.parseInt(SdkPreferenceUtil.getInstance().getString(MODE_KEY, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setMode(int mode) {
        SdkPreferenceUtil.getInstance().setString(MODE_KEY, String.valueOf(mode));
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (scanReceiver == null) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    List<ScanCallback> callbacks = new ArrayList<ScanCallback>(scanCallbacks);
                    if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                        BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        savedFound |= found != null && found.getAddress().equals(SdkPreferenceUtil.getInstance().getBluetoothMac());
                        for (ScanCallback c : callbacks) {
                            c.onDeviceFound(intent);
                        }
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction()) && scanning) {
                        scanning = false;
                        if (!savedFound && !SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
                            report(10);
                        }
                        for (ScanCallback c : callbacks) {
                            c.onScanFinished();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context().registerReceiver(scanReceiver, filter);
        }
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        savedFound = false;
        scanning = adapter.startDiscovery();
        if (scanning) {
            report(SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty() ? 7 : 11);
        }
    }

    public void stopScan() {
        scanning = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * Opens the serial link to the device at mac on a worker thread, asks for its serial number
     * and reads frames until the link drops.
     */
    public void connect(final String mac) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return;
        }
        final int generation;
        synchronized (this) {
            generation = ++connectGeneration;
        }
        disconnect();
        DeviceStateManager.getInstance().setState(1);
        report(14);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                int failed = 9;
                try {
                    adapter.cancelDiscovery();
                    BluetoothDevice device = adapter.getRemoteDevice(mac);
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        failed = 12;
                        report(8);
                    }
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                    synchronized (DeviceManager.this) {
                        if (generation != connectGeneration) {
                            return;
                        }
                        socket = s;
                        output = s.getOutputStream();
                    }
                    failed = 0;
                    DeviceStateManager.getInstance().setState(2);
                    DeviceStateManager.getInstance().connecting = false;
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isFirstGetSN", true);
                    report(0);
                    write(InteractionWithFirmware.makeAskSerialCmd());
                    readLoop(s.getInputStream());
                } catch (IOException e) {
                    SdkInterfaceManager.getHostApplicationItf().addlog("bt link:" + e.getMessage());
                } finally {
                    synchronized (DeviceManager.this) {
                        if (socket == s) {
                            closeSocket();
                            if (s != null) {
                                report(13);
                            }
                        } else if (s != null) {
                            try {
                                s.close();
                            } catch (IOException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        if (socket == null && generation == connectGeneration) {
                            linkDown();
                        }
                    }
                    if (generation == connectGeneration) {
                        if (failed > 0) {
                            report(failed);
                        }
                        DeviceStateManager.getInstance().connecting = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Collects bytes until a whole frame that starts with "$bT^" and has a good checksum is
     * there, then hands it on; bytes before a frame start are dropped.
     */
    private void readLoop(InputStream in) throws IOException {
        byte[] buf = new byte[str_fm_t.FRAME_LEN * 4];
        int len = 0;
        while (true) {
            int n = in.read(buf, len, buf.length - len);
            if (n < 0) {
                return;
            }
            len += n;
            int start = 0;
            while (len - start >= str_fm_t.FRAME_LEN) {
                if (buf[start] != '$' || buf[start + 1] != 'b' || buf[start + 2] != 'T' || buf[start + 3] != '^') {
                    start++;
                    continue;
                }
                byte[] frame = new byte[str_fm_t.FRAME_LEN];
                System.arraycopy(buf, start, frame, 0, frame.length);
                str_fm_t fm = str_fm_t.parse(frame);
                if (InteractionWithFirmware.makeCheckSum(fm) != fm.checksum) {
                    start++;
                    continue;
                }
                start += frame.length;
                if (fm.head == InteractionWithFirmware.F2A_SendSerial) {
                    DeviceStateManager.getInstance().setState(3);
                }
                MessageReadCommon.getInst().readMsg(frame, 2);
            }
            System.arraycopy(buf, start, buf, 0, len - start);
            len -= start;
        }
    }

    public synchronized void write(byte[] data) {
        if (output == null || data == null) {
            return;
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            SdkInterfaceManager.getHostApplicationItf().addlog("bt write:" + e.getMessage());
        }
    }

    /**
     * Drops the link and connects again to the saved device.
     */
    public void reset() {
        disconnect();
        DeviceStateManager.getInstance().connect();
    }

    public synchronized void disconnect() {
        if (socket != null) {
            report(6);
        }
        closeSocket();
        linkDown();
    }

    /**
     * Bluetooth states (1-3) fall back to 0; a USB state is left as it is.
     */
    private static void linkDown() {
        int state = DeviceStateManager.getInstance().getState();
        if (state >= 1 && state <= 3) {
            DeviceStateManager.getInstance().setState(0);
        }
    }

    /**
     * Ends scanning and the link, and stops listening for scan results.
     */
    public void close() {
        stopScan();
        disconnect();
        if (scanReceiver != null) {
            try {
                context().unregisterReceiver(scanReceiver);
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            }
            scanReceiver = null;
        }
    }

    /**
     * Tells BluetoothConnectionHandler, once the home has bound it, what the link does (its codes:
     * 2 asks for a search, 7/11 searching, 8 pairing, 14 connecting, 0 connected, 9/12 connecting
     * or pairing failed, 13 dropped, 10 a search without the saved device, 6 disconnected).
     */
    public static void report(int what) {
        Handler handler = (Handler) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothConHandler");
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        socket = null;
        output = null;
    }

    private static Context context() {
        return SdkInterfaceManager.getHostApplicationItf().getApplication();
    }
}
