package com.jalnevo.qmsdk.common;

import com.obmevo.common.IceServer;

/**
 * An ICE server with its measured connect time in milliseconds (500 when unmeasured).
 */
public class PingIceServerBean {
    private IceServer iceServer;
    private int time;

    public IceServer getIceServer() {
        return iceServer;
    }

    public void setIceServer(IceServer iceServer) {
        this.iceServer = iceServer;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return iceServer.getUri() + "=" + time + "ms";
    }
}
