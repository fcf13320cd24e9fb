/*
 * Measures ICMP latency to one ICE server by running the device's ping binary on its own thread.
 * run() reduces the URI to its host and asks for 3 echoes. Each output line is scanned for
 * "time=". A reply under 500 ms is stored in, or averaged into, the matching bean in
 * PingUtil.pingIceServer.
 */
package com.jalnevo.qmsdk.common.util;

import com.obmevo.common.IceServer;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.jalnevo.qmsdk.common.PingIceServerBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingThread extends Thread {
    /**
     * Value in ms. Replies at or above it are ignored, and it also sets ping's -w deadline.
     */
    private final int PING_TIMEOUT = 500;

    private IceServer iceServer;

    public PingThread(IceServer iceServer){
        this.iceServer = iceServer;
    }

    @Override
    public void run() {
        super.run();
        // The boolean result is discarded; this thread's effect is the latency getCheckResult
        // writes.
        ping(getIPOnly(iceServer.uri),3,PING_TIMEOUT);
    }

    private String getIPOnly(String getHost){
        String host = getHost.substring(5);
        int portIndex = host.indexOf(":");
        if (portIndex >= 0) {
            host = host.substring(0, portIndex);
        }
        return  host;
    }

    public boolean ping(String ip,int count, int timeout) {
        Runtime run = Runtime.getRuntime();
        // -w takes whole seconds, so the timeout is rounded up: (500 + 999) / 1000 = 1 second.
        String[] sha1 = {"/system/bin/ping", "-c", String.valueOf(count), "-w", String.valueOf((timeout + 999) / 1000), ip};
        Process proc = null;
        BufferedReader in = null;
        try {
            proc = run.exec(sha1);
            in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            in.readLine();// 读取第一行
            String result;
            int oknum = 0;
            // The loop stops at the first reply counted by getCheckResult, so each call records at
            // most one latency sample.
            while ((result = in.readLine()) != null) {
                oknum = oknum + getCheckResult(result);
                if (oknum > 0) {
                    break;
                }
            }
            if (oknum == count) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            HostInterfaceManager.getHostApplicationItf().addlog("ping ex:"+(ex==null?"null":ex.getMessage()));
            return false;
        } finally {
            // Closing the reader and destroying the process keeps the ping child from running on
            // after an early return or an exception.
            try {
                if (in != null) {
                    in.close();
                }
            }catch (IOException ex){
                HostInterfaceManager.getHostApplicationItf().addlog("in.close() ex:"+(ex==null?"null":ex.getMessage()));
            }
            if (proc != null) {
                proc.destroy();
            }
        }
    }

    /**
     * Returns 1 for a line whose reply time is below PING_TIMEOUT, and 0 otherwise.
     */
    private int getCheckResult(String result){
        String ms = null;
        /**
         * 正则表达式,提取出time=后面的ms数
         */
        Pattern pattern = Pattern.compile("time=\\d+",Pattern.CASE_INSENSITIVE);

        HostInterfaceManager.getHostApplicationItf().addlog(result);

        Matcher matcher = pattern.matcher(result);
        if (matcher.find()) {
            ms = matcher.group(0);// group(0),就是返回正则匹配中的时间
            // substring(5) drops "time=", and \d+ stops at a decimal point, so "time=23.4 ms"
            // reads as 23.
            if (Integer.parseInt(ms.substring(5)) >= PING_TIMEOUT){// 匹配时间time
                return 0;
            }else{
                PingIceServerBean psib = null;
                // Finds the bean with IceServer.equals. A new bean is added only if none matches.
                for(PingIceServerBean bean:PingUtil.pingIceServer){
                    if (bean.getIceServer().equals(iceServer)){
                        psib = bean;
                        break;
                    }
                }
                if (psib == null) {
                    psib = new PingIceServerBean();
                    psib.setIceServer(iceServer);
                    psib.setTime(Integer.parseInt(ms.substring(5)));
                    PingUtil.pingIceServer.add(psib);
                }else {
                    //取平均延时
                    psib.setTime((Integer.parseInt(ms.substring(5))+psib.getTime())/2);//求平均
                }
            }
            return 1;
        }
        return 0;
    }

}
