package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Stand-in for the MMKV key-value store in its shrunk form (not rebuilt), on SharedPreferences.
 */
public class MMKV {
    private static SharedPreferences preferences;

    // 初始化，返回存储根目录
    public static String j(Context context) {
        preferences = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE);
        return new File(context.getFilesDir(), "mmkv").getAbsolutePath();
    }

    /**
     * Unlike MMKV, which throws IllegalStateException before initialization, this stub returns an
     * instance even if j never ran.
     */
    public static MMKV defaultMMKV() {
        return new MMKV();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
