package com.obmevo.plugin.substitute.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small facts other parts of the device share with this plug-in (for example "weather",
 * "temperature" and "loc" for the LED clock), kept in the host application's preferences file
 * "shared_info".
 */
public class SharedInfoStore {

    private static SharedInfoStore instance;
    private final SharedPreferences prefs;

    private SharedInfoStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("shared_info", Context.MODE_PRIVATE);
    }

    public static synchronized SharedInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new SharedInfoStore(context);
        }
        return instance;
    }

    /**
     * The stored text, or null when nothing is stored under key.
     */
    public String getValue(String key) {
        return prefs.getString(key, null);
    }
}
