/*
 * Keeps process-wide static references to the host application, host network and RTC interfaces
 * for the SDK to share. Each setter overwrites its single slot and each getter returns whatever
 * was last set, or null before any setter runs; nothing synchronizes access.
 */
package com.jalnevo.qmsdk.plugin;

import com.obmevo.common.plugincommon.HostApplicationItf;
import com.obmevo.common.plugincommon.HostNetItf;
import com.obmevo.common.plugincommon.QMRtcItf;

public class SdkInterfaceManager {

    private static HostApplicationItf hostApplicationItf;

    private static HostNetItf hostNetItf;

    private static QMRtcItf qmRtcItf;

    public static HostApplicationItf getHostApplicationItf() {
        return hostApplicationItf;
    }

    public static void setHostApplicationItf(HostApplicationItf hostApplicationItf) {
        SdkInterfaceManager.hostApplicationItf = hostApplicationItf;
    }

    public static HostNetItf getHostNetItf() {
        return hostNetItf;
    }

    public static void setHostNetItf(HostNetItf hostNetItf) {
        SdkInterfaceManager.hostNetItf = hostNetItf;
    }

    public static QMRtcItf getQMRtcItf() {
        return qmRtcItf;
    }

    public static void setQMRtcItf(QMRtcItf qmRtcItf) {
        SdkInterfaceManager.qmRtcItf = qmRtcItf;
    }
}
