package com.obmevo.common.c2s;

import com.obmevo.common.IceServer;

import java.util.LinkedList;

/**
 * Reply of /app/user/retrieveiceserver.
 */
public class IceServerInfo {
    private LinkedList<IceServer> iceServers;

    public LinkedList<IceServer> getIceServers() {
        return iceServers;
    }

    public void setIceServers(LinkedList<IceServer> iceServers) {
        this.iceServers = iceServers;
    }
}
