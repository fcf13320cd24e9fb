package com.obmevo.plugincommon;

/**
 * State shared by plug-in and SDK: the start mode ("yjh.phone" for a family member's phone,
 * "yjh.device" for the home device) and whether a user is logged in.
 */
public class PluginCommon {

    public static String start_mode = "";

    public static boolean isLogin = false;
}
