/*
 * Runs one latency round over a list of ICE servers and turns the results into an ordered server
 * list. ping() resets the shared pingIceServer list and starts a TCP probe through Ping for each
 * turn: server. It then waits 500 ms, collects the times with Ping.finish() and posts pingId to
 * the handler. sortPingIceServer() builds its result from that list.
 */
package com.jalnevo.qmsdk.common.util;

import android.os.Handler;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.IceServer;
import com.jalnevo.qmsdk.common.IceServerComparator;
import com.jalnevo.qmsdk.common.PingIceServerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PingUtil {
    /**
     * Incremented each round and sent as the message's what value, so a receiver can tell rounds
     * apart.
     */
    public static int pingId = 0;
    public static List<PingIceServerBean> pingIceServer = new ArrayList<>();
    /**
     * A zero-length array used only as the monitor that runs ping() calls one at a time.
     */
    private static Object[] lock = new Object[0];


    public static void ping(final List<IceServer> iceServerList,final Handler handler){
        synchronized (lock) {
            pingId++;
            pingIceServer.clear();
            Ping.init();
            for (IceServer is : iceServerList) {
                // Only turn: servers are probed. Other servers are kept only when the preference
                // "qzzf" is "0", its default; they get no probe and keep 500.
                if (is.getUri().contains("turn:")){
                    PingIceServerBean psib = new PingIceServerBean();
                    psib.setIceServer(is.clone());
                    psib.setTime(500);//默认500
                    pingIceServer.add(psib);
                    Ping.ping(psib);
                }else{
                    if (SdkPreferenceUtil.getInstance().getString("qzzf","0").equals("0")) {
                        PingIceServerBean psib = new PingIceServerBean();
                        psib.setIceServer(is.clone());
                        psib.setTime(500);//默认500
                        pingIceServer.add(psib);
                    }
                }
            }
            try {
                // Blocks the calling thread for the probe window; connects not finished by then
                // count as 500 in finish().
                Thread.sleep(500);
            }catch (InterruptedException e){
                ThrowableExtension.printStackTrace(e);
            }
            Ping.finish();

            handler.sendEmptyMessage(pingId);
        }
    }

    public static LinkedList<IceServer> sortPingIceServer(){
        LinkedList<IceServer> iceServerList = new LinkedList<IceServer>();// ICE服务器队列
        //进行排序
        Collections.sort(pingIceServer,new IceServerComparator());

        String userName="",passWord="";
        int tur = 0;
        List<PingIceServerBean> removeList = new ArrayList<>();
        for(PingIceServerBean bean:pingIceServer){
            if (bean.getIceServer().getUri().contains("turn:")){
                // Only the first three turn: entries, in sorted order, are used.
                if (tur<3) {
                    Log.e("sub","turn:"+bean.getIceServer().getUri());
                    iceServerList.add(bean.getIceServer());
                    removeList.add(bean);
                    tur++;
                }
            }else {
                if (SdkPreferenceUtil.getInstance().getString("qzzf","0").equals("0")) {
                    // Each non-turn entry overwrites the credentials, so the last one in sorted
                    // order wins. They stay "" if there is none.
                    userName = bean.getIceServer().getUsername();
                    passWord = bean.getIceServer().getPassword();
                }
            }
        }

        if (SdkPreferenceUtil.getInstance().getString("qzzf","0").equals("0")) {
            for (PingIceServerBean bean : removeList) {
                iceServerList.add(new IceServer(bean.getIceServer().getUri().replaceFirst("turn:", "stun:"), userName, passWord));
            }
        }

        return iceServerList;
    }
}
