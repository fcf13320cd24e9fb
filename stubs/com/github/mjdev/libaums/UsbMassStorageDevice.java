// Stand-in for libaums (com.github.mjdev.libaums), the USB mass-storage library, not served by
// any registry reachable here. No USB stick can be reached from this stand-in: it finds no
// devices.
package com.github.mjdev.libaums;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.github.mjdev.libaums.partition.Partition;

import java.io.IOException;
import java.util.List;

public class UsbMassStorageDevice {

    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        return new UsbMassStorageDevice[0];
    }

    public UsbDevice getUsbDevice() {
        throw new IllegalStateException("no USB mass storage in the stand-in");
    }

    public void init() throws IOException {
        throw new IOException("no USB mass storage in the stand-in");
    }

    public List<Partition> getPartitions() {
        throw new IllegalStateException("no USB mass storage in the stand-in");
    }
}
