package com.obmevo.start;

import static com.obmevo.start.NotifyProcessorsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.plugin.substitute.common.InteractionWithFirmware;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.dialog.BluetoothSearchDialog;
import com.obmevo.plugin.substitute.dialog.MachineBindDialog;
import com.obmevo.plugin.substitute.fragment3.MasterGetQrFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The Bluetooth link to the base as the device starts it, shown on the home through its handler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BluetoothLinkTest {

    @After
    public void exit() throws InterruptedException {
        HostStart.exit();
    }

    @Test
    public void noSavedBaseSearchesConnectsPickedAndToastsDrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStart.backend().addUser(null, "QMDEV3011515", "1515", 2);
        HostStart.startLoggedIn("yjh.device", "QMDEV301", "1515");
        await(() -> SdkInterfaceManager.getHostApplicationItf().get_me() != null
                && MqttUtil.getInst() != null && MqttUtil.getInst().isConnected());
        HostStart.settle();
        TextView status = MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())
                .getView().findViewById(R.id.tv_subcontact_status);
        List<String> shown = new ArrayList<>();
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });

        // no saved base, no USB board: the host's tick asks for a search, the home opens the dialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof BluetoothSearchDialog && search.isShowing());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(adapter.isDiscovering());

        // the system reports a bonded base; it is listed and picked
        BluetoothDevice base = adapter.getRemoteDevice("97:13:00:00:00:01");
        shadowOf(base).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, base));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.search_devices);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(base.getAddress(), SdkPreferenceUtil.getInstance().getBluetoothMac());

        // the link opens and asks the base's serial number; the status line shows connecting, then checking
        BluetoothSocket link = base.createRfcommSocketToServiceRecord(UUID.randomUUID());
        byte[] asked = new byte[InteractionWithFirmware.makeAskSerialCmd().length];
        new DataInputStream(shadowOf(link).getOutputStreamSink()).readFully(asked);
        assertArrayEquals(InteractionWithFirmware.makeAskSerialCmd(), asked);
        await(() -> shown(shown, R.string.checking) >= 0);
        assertTrue(shown.toString(), shown(shown, R.string.checking) > shown(shown, R.string.conn_)
                && shown(shown, R.string.conn_) >= 0);
        assertEquals(2, DeviceStateManager.getInstance().getState());

        // the base drops the link: its toast
        shadowOf(link).getInputStreamFeeder().close();
        String dropped = app.getString(R.string.bluetooth_disconn) + "10" + app.getString(R.string.re_conn);
        await(() -> dropped.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(dropped, ShadowToast.getTextOfLatestToast());
        assertEquals(0, DeviceStateManager.getInstance().getState());
    }

    @Test
    public void searchAskedOnlyOnHomeWithNoOtherDialog() throws Exception {
        HostStart.backend().addUser(null, "QMDEV3021515", "1515", 2);
        HostStart.startLoggedIn("yjh.device", "QMDEV302", "1515");
        await(() -> SdkInterfaceManager.getHostApplicationItf().get_me() != null);
        HostStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof BluetoothSearchDialog && search.isShowing());

        // 手动输入设备地址: the serial-number dialog stays the only one
        search.findViewById(R.id.btn_set_address).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof MachineBindDialog && bind.isShowing() && !search.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertSame(bind, ShadowDialog.getLatestDialog());
        bind.dismiss();

        // the base's code scanned from the status line's page: no search over it
        MainFragmentController.getInstance().chgFragment(MasterGetQrFragment.class.getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(MasterGetQrFragment.class.getName(), MainFragmentController.getInstance().currentTag);
        assertSame(bind, ShadowDialog.getLatestDialog());
    }

    /** Where the status line last showed a text starting with that string, or -1. */
    static int shown(List<String> shown, int start) {
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).startsWith(RuntimeEnvironment.getApplication().getString(start))) {
                return i;
            }
        }
        return -1;
    }
}
