/*
 * Opens a USB serial port at 9600 baud and reads 24-byte frames from it on a background loop,
 * passing each frame whose header and checksum check out to MessageReadCommon. openSerial
 * enumerates devices, opens the port and, only when the device state switches to 8, stores two
 * preference values, notifies SubContactFragment, clears the stored Bluetooth address and stops,
 * disconnects and closes DeviceStateManager's manager before starting readLoop. The running flag
 * is shared between the caller's thread and the read thread, and the state held by
 * DeviceStateManager decides whether a new read thread starts.
 */
package com.obmevo.plugin.substitute.usb;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.InteractionWithFirmware;
import com.obmevo.plugin.substitute.common.MessageReadCommon;
import com.obmevo.plugin.substitute.common.str_fm_t;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * USB 串口读取
 */
public class UsbSerialReader {
    private static UsbSerialReader instance;
    private a.a.a.a.a.a_2.a_3 baudRate = a.a.a.a.a.a_2.a_3.B9600;
    private Thread readThread = new Thread(new Runnable() {
        @Override
        public void run() {
            readLoop();
        }
    });
    /**
     * Starts true; openSerial sets it true again on a successful open and false only when c()
     * reports false, which ends any readLoop after its current pass.
     */
    private volatile boolean running = true;
    private boolean ready = false;
    private Context context;
    a.a.a.a.a.a_2 serialPort;
    boolean enumerated;
    public UsbSerialReader(){
        context = MainFragmentController.getInstance().getOwner();
        // If the owner context is null or construction throws, the exception is swallowed and
        // serialPort stays null, so openSerial returns early and startReading does nothing.
        try {
            serialPort = new a.a.a.a.a.a_2((UsbManager) context.getSystemService(Context.USB_SERVICE), context, "com.obmevo.yjh.home.USB_PERMISSION");
            if( !serialPort.d() ) { // At first, make sure android supports usb host
                Log.e("debug","No Support USB host API");
                serialPort = null;
            }
        } catch (Exception e) {
        }
    }
    /**
     * Builds the shared instance on the first call and returns the same object afterwards.
     */
    public static UsbSerialReader getInstance() {
        if (null == instance) {
            instance = new UsbSerialReader();
        }
        return instance;
    }
    /**
     * Each call starts a new thread running readLoop. Only the state 8 guard in openSerial keeps
     * two loops from reading the port at once.
     */
    public void startReading(){
        if (serialPort != null && serialPort.c()){
            SdkInterfaceManager.getHostApplicationItf().addlog("enter readUsbDate()");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }).start();
        }

    }
    public void openSerial(){
        Log.d("debug","Enter  openUsbSerial");
        // When judgeFunction("amhg") returns true, nothing is enumerated or opened.
        if(CommonUtils.judgeFunction("amhg"))
            return;
        // Runs before the null check: with a null serialPort the call inside enumerateDevices
        // throws and is swallowed there, and the check below then ends the method.
        enumerateDevices();

        if( serialPort == null ) {
            return;
        }

        if( serialPort.c() ) {
            baudRate = a.a.a.a.a.a_2.a_3.B9600;
            // On failure state 6 is set but running is left as it is, so a loop that is already
            // running keeps polling.
            boolean ok = serialPort.a(baudRate,700);
            if ( ! ok ) {
                if( ! serialPort.e() ){
                    Log.e("debug","cannot open, maybe no permission");
                }
                // This message needs e() true and f() false, so it never appears together with the
                // permission message; it also goes to the host log.
                if ( serialPort.e() && (! serialPort.f()) ){
                    Log.e("debug","cannot open, maybe this chip has no support, please use PL2303HXD / RA / EA chip.");
                    SdkInterfaceManager.getHostApplicationItf().addlog("cannot open, maybe this chip has no support, please use PL2303HXD / RA / EA chip.");
                }
                DeviceStateManager.getInstance().setState(6);
            }else{
                // Set before the guard, so a repeated call on a live port keeps the existing loop
                // going.
                running = true;
                Log.e("debug","usb connected.");

                // The block runs only when the state changes to 8. A repeated openSerial on a live
                // connection therefore does not start a second read thread. Bluetooth is shut down
                // before state 8 is set.
                if (DeviceStateManager.getInstance().getState() != 8){

                    // Both keys are set to "1" on each switch to state 8.
                    SdkPreferenceUtil.getInstance().setString("noble", "1");
                    SdkPreferenceUtil.getInstance().setString("BrightscreenWay", "1");

                    try {
                        // getInstance is null-checked but currentTag is not; a null tag throws
                        // here and the catch skips only the notification, so the rest of the block
                        // still runs.
                        if (MainFragmentController.getInstance()!=null && MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())){
                            SubContactFragment subContactFragment = (SubContactFragment) MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                            subContactFragment.onUsbConnected();

                        }

                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    // The stored address is cleared first; stopScan, disconnect and close then run
                    // in that order.
                    SdkPreferenceUtil.getInstance().setBluetoothMac("");
                    DeviceStateManager.getInstance().manager.stopScan();
                    DeviceStateManager.getInstance().manager.disconnect();
                    DeviceStateManager.getInstance().manager.close();
                    DeviceStateManager.getInstance().setState(8);
                    SdkInterfaceManager.getHostApplicationItf().addlog("usb connected...");
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag");
                    // Set before startReading, so the flag is already in the global map when the
                    // read thread begins.
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isFirstGetSN",true);

                    startReading();
                }

            }

        }else{
            // No port reported by c(): running is cleared, and unlike a failed open the device
            // state is left unchanged.
            running = false;
            SdkInterfaceManager.getHostApplicationItf().addlog("usb not find...");
        }
        Log.d("debug","Leave openUsbSerial");
    }


    // 串口读取，在线程中循环读取
    private void readLoop() {


        // Only indexes 0..23 of response hold a frame; offset counts bytes carried from the last
        // pass that already sit at its front, so each pass reads 24 - offset new bytes.
        byte[] response = new byte[48];
        byte[] readbuf = new byte[24];

        int offset = 0;
        StringBuffer revBuf = new StringBuffer();
        while ( running ) {
            // Any exception in a pass, including an interrupted sleep, is swallowed and the next
            // pass starts while running is true, with offset and carried bytes kept.
            try {

                revBuf.setLength(0);
                int readLen = 0;
                do {
                    // A stop during reading leaves the inner loop early; the partial frame is
                    // still checked once before the outer loop ends.
                    if( !running )
                        break;

                    if( serialPort == null )
                        return ;

                    // Example: with offset 4 and 10 bytes read so far the buffer holds 10 bytes,
                    // exactly what the frame still lacks.
                    int len = serialPort.a( readbuf = new byte[24 - offset - readLen] ); // no more than the frame still needs
                    if( len > 0 ) {
                        for(int i=0; i < len; i++) {
                            // The 0xff mask keeps each byte as a char from 0 to 255, which the
                            // later (byte) cast turns back into the same byte.
                            revBuf.append((char)( readbuf[i] &0xff ));
                        }
                        readLen += len;
                    }

                    // 一次读不完的多读几次
                    if( len <= 0 ) {
                        // Pauses only when a read returned nothing, so an idle port does not spin
                        // the thread.
                        Thread.sleep(100);
                    }

                } while( readLen < 24 - offset );

                // 新数据接在上次保留的 offset 个字节之后
                for(int i = 0; ( i < (revBuf.length()) ) && (i < response.length) ; i++) {
                    // revBuf never holds more than 24 - offset chars, so writes stay within
                    // indexes 0..23.
                    response[ offset + i ] = (byte)revBuf.charAt(i);
                }



                if( response[0] != '$' ||
                        response[1] != 'b' ||
                        response[2] != 'T' ||
                        response[3] != '^'){
                    Log.d("debug","head error");
                    // Searches indexes 1..23 for the next '$'; a miss resets offset to -1 and only
                    // the break keeps a found index. Example: '$' at index 20 moves bytes 20..23
                    // to 0..3 and sets offset to 4, so the next pass reads 20 bytes; with no '$'
                    // the whole frame is discarded.
                    for(int i = 1; i < 24; ++i){
                        if(response[i] == '$'){
                            offset = i;
                            break;
                        }

                        offset = -1;
                    }

                    if(offset == -1){
                        offset = 0;
                    } else {
                        for(int i = offset; i < 24; ++i){
                            response[i - offset] = response[i];
                        }

                        offset = 24 - offset;
                    }

                    Thread.sleep(100);
                    continue;
                }

                // parse message
                str_fm_t data = str_fm_t.parse( response );

                // The sum comes from the parsed fields and must equal the frame's checksum field;
                // otherwise the buffer is realigned on the next '$' as for a bad header.
                int sum = InteractionWithFirmware.makeCheckSum(data);

                if( sum != data.checksum) {
                    for(int i = 1; i < 24; ++i){
                        if(response[i] == '$'){
                            offset = i;
                            break;
                        }

                        offset = -1;
                    }

                    if(offset == -1){
                        offset = 0;
                    } else {
                        for(int i = offset; i < 24; ++i){
                            response[i - offset] = response[i];
                        }
                        offset = 24 - offset;
                    }

                    Thread.sleep(100);
                    continue;
                }

                // A good frame leaves nothing to carry over.
                offset = 0;
                // Reached only after both the header and the checksum pass; the full 48-byte array
                // is handed over.
                MessageReadCommon.getInst().readMsg(response, 1 );
                Thread.sleep(100);
            }catch( Exception e) {

            }
        }
    }
    // 查找USB 设备
    private void enumerateDevices() {
        try {
            // Enumeration runs only while c() reports false; a() returning true sets enumerated,
            // false clears it and returns.
            if( !serialPort.c() ) {
                Log.d("debug","New instance : " + serialPort);
                if( !serialPort.a() ){
                    Log.d("debug","no more devices found ");
                    enumerated = false;
                    return ;
                }else{
                    // In this class a successful enumeration sets state 6. openSerial moves the
                    // state on to 8 only if the port opens.
                    DeviceStateManager.getInstance().setState(6);
                }
                Log.d("debug","onResume:enumerate succeeded!");
                enumerated = true;
            }
        }
        catch (Exception e) {
        }
    }
}
