/*
 * Measures TCP connect latency to a set of hosts, using one background thread per host. ping()
 * takes the host part of a bean's ICE URI and builds a Target for it, then starts a Connector. The
 * Connector opens a non-blocking SocketChannel to that host on port and waits on its own Selector
 * for the connect to finish. Connectors are kept in the shared conList, so init() must run before
 * ping(): it creates that list and stops any connectors left from an earlier round. finish() stops
 * and joins every connector, then writes each measured time, or 500 on failure or timeout, into
 * its bean. main() runs the same probe on a fixed set of addresses and prints the results.
 */
package com.jalnevo.qmsdk.common.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.IceServer;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.jalnevo.qmsdk.common.PingIceServerBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class Ping {

    /**
     * Holds the connectors started by ping(). It stays null until init() creates it, and both
     * init() and finish() empty it.
     */
    static List conList;
    /**
     * Every target is dialed on this port: a setting (default 34708), so a run can point it at a
     * listener on this machine. main() replaces it when its first argument is all digits.
     */
    public static int port = 34708;

    /**
     * Any exception, such as Selector.open() failing in the Connector constructor, is logged and
     * the connector is not added. finish() then never calls setTime for this bean, so the bean
     * keeps the time it already had.
     */
    public static void ping(PingIceServerBean tt) {
        try {
            Target t = new Target(tt);
            Connector c = new Connector();
            c.set(t);
            c.start();

            conList.add(c);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            HostInterfaceManager.getHostApplicationItf().addlog("ping ping:"+ex.getMessage());
        }

    }

    /**
     * shutdown() wakes each selector and join() waits for its thread to exit. An exception ends
     * the loop early, but the finally block still empties the list.
     */
    public static void init() {
        if (conList == null) conList = new CopyOnWriteArrayList();
        try {
            Iterator it = conList.iterator();
            while (it.hasNext()) {
                Connector c = (Connector) it.next();
                c.shutdown();
                c.join();
            }
        }catch (Exception ex){
            HostInterfaceManager.getHostApplicationItf().addlog("ping init:"+ex.getMessage());
        }finally {
            conList.clear();
        }
    }

    /**
     * Uses the same stop and join as init(), then Target.finish() pushes each result into its
     * bean. A connect still pending at shutdown counts as a 500 ms timeout, so call this only
     * after the probe window. Does nothing if init() never ran.
     */
    public static void finish() {
        if (conList == null) return;
        try {
            Iterator it = conList.iterator();
            while (it.hasNext()) {
                Connector c = (Connector) it.next();
                c.shutdown();
                c.join();
                c.getTt().finish();
            }
        }catch (Exception ex){
            HostInterfaceManager.getHostApplicationItf().addlog("ping finish:"+ex.getMessage());
        }finally {
            conList.clear();
        }
    }

    private static String getIPOnly(String getHost){
        String host = getHost.substring(5);
        int portIndex = host.indexOf(":");
        if (portIndex >= 0) {
            host = host.substring(0, portIndex);
        }
        return  host;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        IceServer ss = new IceServer("turn:203.0.113.1:34708","","");
        String[] args2={getIPOnly(ss.getUri()),"203.0.113.2","203.0.113.3","203.0.113.4","203.0.113.1","203.0.113.5","203.0.113.6","203.0.113.3","203.0.113.4","203.0.113.1","203.0.113.5","203.0.113.6"};
        int firstArg = 0;
        if (args2.length < 1) {
            System.err.println("Usage: java Ping [port] host...");
            return;
        }

        // Only an all-digit first entry is read as a port. Here the first entry is a dotted
        // address, so every host is dialed on the default port.
        if (Pattern.matches("[0-9]+", args2[0])) {
            port = Integer.parseInt(args2[firstArg++]);
        }

        // This local list is separate from the static conList, so main() never touches connectors
        // made through ping().
        List conList = new CopyOnWriteArrayList();

        for (int i = firstArg; i < args2.length; i++) {
            String theHost = args2[i];
            Connector c = new Connector();
            Target t = new Target(theHost);
            c.set(t);
            c.start();
            conList.add(c);
        }

        // Gives the connects 500 ms. Any connect still pending at shutdown is reported as "Timed
        // out" by show().
        Thread.sleep(500);
        Iterator it = conList.iterator();
        while (it.hasNext()) {
            Connector c = (Connector) it.next();
            c.shutdown();
            c.join();
            if (!c.getTt().shown) c.getTt().show();
        }
    }

    /**
     * Holds one probe's state, written by its Connector thread and read after join().
     * connectFinish stays 0 until a connect completes, and finish() and show() use that to tell
     * success from failure.
     */
    static class Target {
        SocketChannel channel;
        long connectStart;
        long connectFinish = 0;
        boolean shown = false;
        InetSocketAddress address;
        Exception failure;
        private PingIceServerBean iceServer;


        /**
         * If the host can't be resolved, address stays null and failure records the IOException.
         * connect() then catches an exception of its own for the null address.
         */
        Target(PingIceServerBean tt) {
            this.iceServer = tt;
            try {
                address = new InetSocketAddress(InetAddress.getByName(getIPOnly(iceServer.getIceServer().getUri())), port);
            } catch (IOException x) {
                failure = x;
            }
        }

        /**
         * Only main() uses this constructor. iceServer stays null here, so these targets are
         * reported with show(), never finish().
         */
        Target(String host) {
            try {
                address = new InetSocketAddress(InetAddress.getByName(host), port);
            } catch (IOException x) {
                failure = x;
            }
        }

        /**
         * On success it stores the elapsed ms: a start of 1000 and a finish of 1023 store 23.
         * Every other case stores 500, matching the default PingUtil sets.
         */
        void finish() {
            if (connectFinish != 0){
                iceServer.setTime((int) (connectFinish - connectStart));
            }else if (failure != null){
                iceServer.setTime(500);//超时
            }else{
                iceServer.setTime(500);//超时
            }
        }

        /**
         * connectFinish is checked first. That way a failure recorded after a successful connect,
         * such as from re-registering the closed channel, does not hide the measured time.
         */
        void show() {
            String result;
            if (connectFinish != 0)
                result = Long.toString(connectFinish - connectStart) + "ms";
            else
            if (failure != null)
                result = failure.toString();
            else
                result = "Timed out";
            System.out.println(address + " : " + result);
            shown = true;
        }
    }


    /**
     * run() calls connect() once, then loops until shutdown is set. Each pass it selects, handles
     * finished connects and registers the channel again for OP_CONNECT.
     */
    static class Connector
            extends Thread {


        /**
         * volatile, so the write made by shutdown() on the caller's thread is seen by the run()
         * loop.
         */
        volatile boolean shutdown = false;
        Target target;
        Selector sel;

        public Target getTt() {
            return target;
        }

        Connector()
                throws IOException {
            setName("Connector");
            sel = Selector.open();
        }

        void set(Target t) {
            this.target = t;
        }

        /**
         * Attaches the Target so processSelectedKeys can find it. This runs on every pass, so once
         * the channel is closed, register throws ClosedChannelException, which the first branch
         * catches. The second branch covers a channel that connect() never assigned.
         */
        void processPendingTargets() throws IOException {
            try {
                target.channel.register(sel,
                        SelectionKey.OP_CONNECT,
                        target);
            } catch (IOException x) {
                target.channel.close();
                target.failure = x;
                if (x.getMessage() != null){
                    HostInterfaceManager.getHostApplicationItf().addlog("ping register："+x.getMessage());
                }

            }catch (Exception x) {
                if (target.channel != null) target.channel.close();
                target.failure = x;
                if (x.getMessage() != null){
                    HostInterfaceManager.getHostApplicationItf().addlog("ping register："+x.getMessage());
                }
            }

        }

        /**
         * i.remove() is needed because the selector never clears its selected set; without it the
         * same key would be handled again after the next select. When finishConnect returns false
         * the key stays registered. An IOException, such as a refused connection, is stored as the
         * failure.
         */
        void processSelectedKeys() throws IOException {
            for (Iterator i = sel.selectedKeys().iterator();
                 i.hasNext(); ) {
                SelectionKey sk = (SelectionKey) i.next();
                i.remove();

                Target target = (Target) sk.attachment();
                SocketChannel sc = (SocketChannel) sk.channel();

                try {
                    if (sc.finishConnect()) {
                        sk.cancel();
                        target.connectFinish = System.currentTimeMillis();
                        sc.close();
                    }
                } catch (IOException x) {
                    sc.close();
                    target.failure = x;
                    HostInterfaceManager.getHostApplicationItf().addlog("ping processSelectedKeys："+x.getMessage());
                }

            }

        }

        /**
         * wakeup() makes a blocked select() return, or the next one return at once, so the loop
         * sees the flag and ends.
         */
        void shutdown() {
            shutdown = true;
            sel.wakeup();
        }

        /**
         * connectStart is taken just after the connect call is issued. If the connect finishes at
         * once, the elapsed time is 0. Otherwise wakeup() makes the first select() in run() return
         * immediately, so the channel gets registered before the loop blocks.
         */
        void connect() {
            SocketChannel sc = null;
            try {
                sc = SocketChannel.open();
                sc.configureBlocking(false);
                boolean connected = sc.connect(target.address);
                target.channel = sc;
                target.connectStart = System.currentTimeMillis();
                if (connected) {
                    target.connectFinish = target.connectStart;
                    sc.close();
                } else {
                    sel.wakeup();
                }
            } catch (Exception x) {
                if (sc != null) {
                    try {
                        sc.close();
                    } catch (IOException exx) {
                        HostInterfaceManager.getHostApplicationItf().addlog("ping sc.close()："+x.getMessage());
                    }
                }
                target.failure = x;
                HostInterfaceManager.getHostApplicationItf().addlog("ping open："+x.getMessage());
            }
        }

        /**
         * An IOException from select() is logged and the loop restarts. The selector is closed
         * only when the loop ends through shutdown.
         */
        @Override
        public void run() {
            connect();
            while (true) {
                try {
                    do {
                        if (sel.select() > 0) processSelectedKeys();
                        processPendingTargets();
                    } while (!shutdown);
                    sel.close();
                    return;
                } catch (IOException x) {
                    ThrowableExtension.printStackTrace(x);
                    HostInterfaceManager.getHostApplicationItf().addlog("ping select："+x.getMessage());
                }
            }
        }
    }

}
