package com.obmevo.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.plugin.substitute.common.InteractionWithFirmware;
import com.obmevo.plugin.substitute.common.str_fm_t;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.usb.UsbSerialPort;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * The frames between the device and its USB board, on the device as the host starts it: the
 * board's driver (a.a.a.a.a.a_2, whose stand-in never finds a board) is a port that keeps what is
 * written and hands out the bytes the board sends, as a serial port does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the broker, as the network tests use
public class FirmwareFramesTest {
    static final String SN = "ABCDE123F456";

    static class Board extends a.a.a.a.a.a_2 {
        final List<byte[]> written = new ArrayList<>();
        final LinkedBlockingQueue<Byte> sent = new LinkedBlockingQueue<>();

        Board(Context context) {
            super(null, context, "");
        }

        @Override
        public boolean c() {
            return true;
        }

        @Override
        public boolean a(a_3 baudRate, int timeoutMs) {
            return true;
        }

        @Override
        public int a(byte[] buffer) {
            int n = 0;
            while (n < buffer.length && !sent.isEmpty()) {
                buffer[n++] = sent.poll();
            }
            return n;
        }

        @Override
        public synchronized int a(byte[] buffer, int length) {
            written.add(Arrays.copyOf(buffer, length));
            return length;
        }

        void send(byte[] bytes) {
            for (byte b : bytes) {
                sent.add(b);
            }
        }
    }

    Board board;

    Board plugBoard() throws Exception {
        board = new Board(SdkInterfaceManager.getHostApplicationItf().getApplication());
        plug(board);
        return board;
    }

    /** The board as the USB port the app reads and writes; null ends the read loop. */
    static void plug(Board board) throws Exception {
        Field port = UsbSerialPort.class.getDeclaredField("serialPort");
        port.setAccessible(true);
        port.set(UsbSerialPort.getInstance(), board);
    }

    static void unplug() throws Exception {
        plug(null);
        DeviceStateManager.getInstance().setState(0);
    }

    @After
    public void exit() throws Exception {
        unplug();
        HostStart.exit();
    }

    @Test
    public void remoteViewerTurnsCameraByAngleFrame() throws Exception {
        HostStart.start("yjh.device");
        SdkPreferenceUtil.getInstance().setDevSN(SN);
        plugBoard();
        // what MonitoringCall hands the host when a viewer pans the camera
        Message turn = new Message();
        turn.what = 11101;
        Bundle data = new Bundle();
        data.putString("strDx", "+050");
        data.putString("strDy", "-030");
        data.putByte("cmd", (byte) 0x3D);
        turn.setData(data);
        ((Handler) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("bluetoothHandler")).sendMessage(turn);
        await(() -> !board.written.isEmpty());
        // head '2', body "+050-030=", checksum: low nibble of the byte sum as a hex digit ('7'),
        // RsvSum from serial digits 123 * 456 % 97 % 13 ('9')
        byte[] expected = ("$bT^2\0+050-030=\0\0\0\0\0\0\0" + "79").getBytes(StandardCharsets.ISO_8859_1);
        assertArrayEquals(expected, board.written.get(0));
    }

    @Test
    public void boardFramesParsedCheckedAndDispatched() throws Exception {
        HostStart.start("yjh.device");
        List<Integer> got = new ArrayList<>();
        List<String> tools = new ArrayList<>();
        DeviceStateManager.getInstance().setMsgHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        });
        // the 433 MHz tool pairing screen's handler
        DeviceStateManager.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                tools.add((String) msg.obj);
            }
        });
        plugBoard();
        UsbSerialPort.getInstance().openSerial();
        assertEquals(8, DeviceStateManager.getInstance().getState());

        String tool = "0123456789abcdef";
        byte[] badSum = frame(InteractionWithFirmware.F2A_SendSerial, "ZZZZZ999Z999\0\0\u0009\u0009");
        badSum[22]++;
        byte[] badHead = frame(InteractionWithFirmware.F2A_SendManIrStatus, "1");
        badHead[2] = 'X';
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(frame(InteractionWithFirmware.F2A_433M, tool)); // firmware older than 4.60: ignored
        stream.write("xy".getBytes(StandardCharsets.ISO_8859_1));   // noise before a frame
        stream.write(frame(InteractionWithFirmware.F2A_SendSerial, SN + "\0\0\u0004\u003c")); // version 4.60
        stream.write(badSum);
        stream.write(badHead);
        stream.write(frame(InteractionWithFirmware.F2A_433M, tool));
        stream.write(frame(InteractionWithFirmware.F2A_AdjAngAck, ""));
        stream.write(frame(InteractionWithFirmware.F2A_SendManIrStatus, "1"));
        stream.write(frame(InteractionWithFirmware.F2A_SendManIrStatus, "0"));
        stream.write(frame(InteractionWithFirmware.F2A_SendKeyStatus, "1"));
        stream.write(frame(InteractionWithFirmware.F2A_SendKeyStatus, "0")); // released within 2 s
        board.send(stream.toByteArray());

        await(() -> got.contains(6));
        // 1 for every frame taken, 2 serial number, 3/4 motion on/off, 6 short key press
        assertEquals(Arrays.asList(1, 1, 2, 1, 1, 1, 3, 1, 4, 1, 1, 6), got);
        assertEquals(SN, SdkPreferenceUtil.getInstance().getDevSN());
        assertEquals(460, SdkPreferenceUtil.getInstance().getVersionNum1() * 100 + SdkPreferenceUtil.getInstance().getVersionNum2());
        assertEquals(Arrays.asList("30313233343536373839616263646566"), tools);
    }

    /** A frame as the board sends it. */
    static byte[] frame(byte head, String body) {
        str_fm_t fm = new str_fm_t(head);
        byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, fm.body, 0, b.length);
        fm.checksum = InteractionWithFirmware.makeCheckSum(fm);
        return fm.toByteArray();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
