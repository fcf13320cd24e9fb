package com.obmevo.plugincommon;

import com.obmevo.common.plugincommon.HostApplicationItf;

/**
 * Holds the host application's own HostApplicationItf. The host sets it before it starts the
 * plug-in; the plug-in forwards host calls to it.
 */
public class HostInterfaceManager {

    private static HostApplicationItf hostApplicationItf;

    public static HostApplicationItf getHostApplicationItf() {
        return hostApplicationItf;
    }

    public static void setHostApplicationItf(HostApplicationItf hostApplicationItf) {
        HostInterfaceManager.hostApplicationItf = hostApplicationItf;
    }
}
