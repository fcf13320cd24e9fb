package com.obmevo.util;

import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

/**
 * Settings given to the app in a local file: qm.ini in the app's folder on external storage, a
 * Tea-encrypted JSON object (e.g. the session's server_public_key and client_private_key).
 * decrept() copies its entries into the preferences. Deleting qm.ini and clearing the
 * preferences resets the configuration.
 */
public class LocalFilePreference {

    private static final String INI_FILE = "qm.ini";

    /** The folder that holds qm.ini for the app's file prefix. */
    public static File getIniFileDir(String parentFileName) {
        return new File(Environment.getExternalStorageDirectory(), parentFileName);
    }

    /** Reads qm.ini into the preferences. Returns false when there is no readable file. */
    public static boolean decrept() {
        PreferenceUtil pref = PreferenceUtil.getInstance();
        if (pref == null) {
            return false;
        }
        File file = new File(getIniFileDir(pref.getParentFileName()), INI_FILE);
        if (!file.isFile()) {
            return false;
        }
        try {
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = 0;
            int n;
            try {
                while (read < buffer.length && (n = in.read(buffer, read, buffer.length - read)) > 0) {
                    read += n;
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(Tea.decrypt(new String(buffer, 0, read, "UTF-8").trim()));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Boolean) {
                    pref.setBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    pref.setInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    pref.setLong(key, (Long) value);
                } else {
                    pref.setString(key, String.valueOf(value));
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
