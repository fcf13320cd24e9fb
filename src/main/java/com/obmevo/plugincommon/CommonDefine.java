package com.obmevo.plugincommon;

/**
 * Server settings shared by plug-in and SDK.
 */
public class CommonDefine {

    /** Address of the master (web) server, set by Utilities.init. */
    public static String MASTERSERVER_IP = "";
}
