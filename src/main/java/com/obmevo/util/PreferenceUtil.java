package com.obmevo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: shared preferences named after the app's file prefix (initPreference must
 * run first; getInstance is null before).
 */
public class PreferenceUtil {

    private static PreferenceUtil instance;

    private final SharedPreferences sp;

    private final String parentFileName;

    private PreferenceUtil(SharedPreferences sp, String parentFileName) {
        this.sp = sp;
        this.parentFileName = parentFileName;
    }

    public static void initPreference(Context context, String filePrefix) {
        SharedPreferences sp = context.getSharedPreferences(filePrefix + "_preference",
                Context.MODE_PRIVATE);
        instance = new PreferenceUtil(sp, filePrefix);
    }

    public static PreferenceUtil getInstance() {
        return instance;
    }

    String getParentFileName() {
        return parentFileName;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }

    public void clearSharePreference() {
        sp.edit().clear().commit();
    }
}
