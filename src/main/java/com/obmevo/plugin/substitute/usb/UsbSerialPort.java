/*
 * Opens a USB serial port at 9600 baud, writes command bytes to it on short-lived threads, and
 * reads 24-byte frames from it on a background loop. openSerial is the entry point: it enumerates
 * devices, opens the port, sets running, marks device state 8, starts readLoop and queues a
 * serial-number request through writeAsync. readLoop runs until running turns false, realigns on
 * the four-byte header '$','b','T','^' and on a checksum, and hands each valid frame to
 * MessageReadCommon. The single instance, its serialPort and the running flag are shared by the
 * caller's thread, the read thread and every write thread.
 */
package com.obmevo.plugin.substitute.usb;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.InteractionWithFirmware;
import com.obmevo.plugin.substitute.common.MessageReadCommon;
import com.obmevo.plugin.substitute.common.str_fm_t;
import com.obmevo.plugin.substitute.fragment3.AddEmergencyToolFragment;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * USB 串口读写
 */
public class UsbSerialPort {
    private static UsbSerialPort instance;
    private a.a.a.a.a.a_2.a_3 baudRate = a.a.a.a.a.a_2.a_3.B9600;
    private Thread readThread = new Thread(new Runnable() {
        @Override
        public void run() {
            readLoop();
        }
    });
    /**
     * Volatile because openSerial sets it on the caller's thread while readLoop polls it on its
     * own thread; it starts false, so no loop reads until an open succeeds.
     */
    private volatile boolean running = false;
    private boolean ready = false;
    private Context context;
    a.a.a.a.a.a_2 serialPort;
    boolean enumerated;
    public UsbSerialPort(){
        context = MainFragmentController.getInstance().getOwner();
        // If the owner context is null or construction throws, the exception is swallowed and
        // serialPort stays null.
        try {
            serialPort = new a.a.a.a.a.a_2((UsbManager) context.getSystemService(Context.USB_SERVICE), context, "com.obmevo.yjh.home.USB_PERMISSION");
            if( !serialPort.d() ) { // At first, make sure android supports usb host
                log("No Support USB host API");
                // A null serialPort makes openSerial return early and makes startReading and
                // writeToSerial do nothing.
                serialPort = null;
            }
        } catch (Exception e) {
        }
    }
    /**
     * Builds the shared instance on the first call; later calls return the same object, so the
     * port and read state carry across calls.
     */
    public static UsbSerialPort getInstance() {
        if (null == instance) {
            instance = new UsbSerialPort();
        }
        return instance;
    }
    /**
     * Each call starts a new thread that writes the whole array; the method lock is held only
     * while that thread is started, so the write itself runs outside it.
     */
    public synchronized void writeAsync(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeToSerial(data);
            }
        }).start();
    }
    /**
     * Starts a new readLoop thread only when serialPort exists and c() reports true, without
     * checking for a loop that is already running.
     */
    public void startReading(){
        if (serialPort != null && serialPort.c()){
            log("enter readUsbDate()");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }).start();
        }
    }
    public void openSerial(){
        log("Enter  openUsbSerial");
        // When judgeFunction("amhg") returns true, the method returns before touching the port,
        // the state or the UI.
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
            boolean ok = serialPort.a(baudRate,700);
            if ( ! ok ) {
                // At most one of the two messages is logged, since one needs e() false and the
                // other e() true; with e() and f() both true, nothing is logged.
                if( ! serialPort.e() ){
                    log("cannot open, maybe no permission");
                }
                if ( serialPort.e() && (! serialPort.f()) ){
                    log("cannot open, maybe this chip has no support, please use PL2303HXD / RA / EA chip.");
                }
                // Clearing running makes any active readLoop end after its current pass.
                running = false;
            }else{
                // Captured before running is set, so with state already 8 but running previously
                // false, reading is started again.
                boolean wasRunning = running;
                running = true;
                log("usb connected.");
                // State 8 marks an open port. The guard keeps a repeated openSerial from starting
                // a second read thread while the read loop is still running.
                if (DeviceStateManager.getInstance().getState() != 8 || !wasRunning) {
                    DeviceStateManager.getInstance().setState(8);
                    startReading();
                    // the board's serial number logs the device in (BluetoothMsgHandler case 2)
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isFirstGetSN", true);
                    // Queued only after the flag is set and the read thread has been started.
                    writeAsync(InteractionWithFirmware.makeAskSerialCmd());
                }
            }

        }else{
            running = false;

            // No port reported by c(): running is cleared and the device state goes to 6.
            DeviceStateManager.getInstance().setState(6);

            log("usb not find...");

        }

        // Refreshes the USB icon only when AddEmergencyToolFragment is the current fragment; any
        // exception from the lookup or cast is swallowed so it cannot break the open flow.
        try {
            if (MainFragmentController.getInstance().currentTag!=null && MainFragmentController.getInstance().currentTag.equals(AddEmergencyToolFragment.class.getName())){
                AddEmergencyToolFragment fragment = (AddEmergencyToolFragment) MainFragmentController.getInstance().getFragmentByTag(AddEmergencyToolFragment.class.getName());
                fragment.refreshUsbIcon();
            }

        } catch (Exception e) {

        }
        log("Leave openUsbSerial");
    }

    // 串口写
    private void writeToSerial(byte[] b){

        log("Enter writeDataToSerial");
        // With no port or c() reporting false, the bytes are dropped and the caller is not told.
        if( serialPort != null && serialPort.c()) {
            serialPort.a(b, b.length);
        }
    }
    // 串口读取，在线程中循环读取
    private void readLoop() {
        // Only indexes 0..23 of response are used; offset counts bytes kept at its front from the
        // last pass, so each pass needs 24 - offset new bytes.
        byte[] response = new byte[48];
        byte[] readbuf = new byte[24];

        int offset = 0;
        StringBuffer revBuf = new StringBuffer();
        while ( running ) {
            // The try covers a whole pass: any exception, including an interrupted sleep, is
            // swallowed and a new pass starts while running is true, keeping offset and the
            // carried bytes.
            try {

                revBuf.setLength(0);
                int readLen = 0;
                do {
                    // On stop the inner loop exits early, and the partly filled frame is still
                    // checked once before the outer loop ends.
                    if( !running )
                        break;

                    if( serialPort == null )
                        return ;

                    // Example: with offset 19 and nothing read yet the buffer holds 5 bytes; after
                    // a 2-byte read the next one holds 3.
                    int len = serialPort.a( readbuf = new byte[24 - offset - readLen] ); // no more than the frame still needs
                    if( len > 0 ) {
                        for(int i=0; i < len; i++) {
                            // Masking with 0xff keeps each byte as a char from 0 to 255, and the
                            // later (byte) cast restores the original value.
                            revBuf.append((char)( readbuf[i] &0xff ));
                        }
                        readLen += len;
                    }

                    // 一次读不完的多读几次
                    if( len <= 0 ) {
                        // Sleeping when no bytes came back keeps the loop from spinning on an idle
                        // port.
                        Thread.sleep(100);
                    }

                } while( readLen < 24 - offset );

                // 新数据接在上次保留的 offset 个字节之后
                for(int i = 0; ( i < (revBuf.length()) ) && (i < response.length) ; i++) {
                    // revBuf holds at most 24 - offset chars, so offset + i stays below 24.
                    response[ offset + i ] = (byte)revBuf.charAt(i);
                }



                if( response[0] != '$' ||
                        response[1] != 'b' ||
                        response[2] != 'T' ||
                        response[3] != '^'){
                    log("head error");
                    // Looks for the next '$' in indexes 1..23; offset is reset to -1 at each miss
                    // and kept only when a '$' breaks the loop. Example: '$' at index 5 moves
                    // bytes 5..23 to 0..18 and sets offset to 19, so the next pass reads 5 bytes;
                    // with no '$' offset becomes 0 and the frame is dropped.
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

                // The sum is computed from the parsed fields and compared with the frame's own
                // checksum field; a mismatch realigns exactly as a bad header does.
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
                // Only frames that pass both the header and the checksum reach readMsg, which gets
                // the whole 48-byte array.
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
                log("New instance : " + serialPort);
                if( !serialPort.a() ){
                    log("no more devices found ");
                    enumerated = false;
                    return ;
                }
                log("onResume:enumerate succeeded!");
                enumerated = true;
            }
        }
        catch (Exception e) {
        }
    }
    /**
     * Prefixes each message with "usb:" and passes it to the host application's log.
     */
    public void log(String log){
        SdkInterfaceManager.getHostApplicationItf().addlog("usb:"+log);
    }
}
