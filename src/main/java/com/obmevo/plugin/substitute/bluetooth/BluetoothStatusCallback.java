package com.obmevo.plugin.substitute.bluetooth;

import android.content.Context;

/**
 * A screen that shows the state of the link to the hardware base (see BluetoothMsgHandler,
 * BluetoothConnectionHandler and dialog/BluetoothSearchDialog).
 */
public interface BluetoothStatusCallback {

    /** text is null to clear the status line. */
    void showStatus(String text);

    void startScan();

    void onDisconnected();

    void clearDeviceInfo();

    Context getContext();

    void onDeviceAuthorized();

    void onDeviceReady();

    void onDeviceUnavailable();

    /** A device was picked in the search dialog and its address saved. */
    void onDeviceBound();
}
