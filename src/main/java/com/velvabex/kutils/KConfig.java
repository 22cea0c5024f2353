/*
 * init caches the manifest's APP_ID and opens the default MMKV store, which every getter and
 * setter then uses, so init must run first. loadServerConfig fetches /config through NetUtils on a
 * new thread and writes each top-level key as a string. It then calls back on the activity's UI
 * thread.
 */
package com.velvabex.kutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mmkv.MMKV;
import com.velvabex.netutils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

// 游戏配置，存在MMKV中
public class KConfig {
    private static String appId;
    private static MMKV mmkv;

    public interface Callback {
        void onFail(String error);

        void onSuccess();
    }

    public static void init(Context context) {
        appId = getMetaData(context, "APP_ID");
        mmkv = MMKV.defaultMMKV();
    }

    public static String getAppId() {
        return appId;
    }

    public static MMKV getMMKV() {
        return mmkv;
    }

    public static String getString(String key, String defaultValue) {
        return mmkv.getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        mmkv.putString(key, value);
    }

    // 读取AndroidManifest中的meta-data
    public static String getMetaData(Context context, String name) {
        try {
            // The package's own ApplicationInfo, fetched with GET_META_DATA, fills metaData; a key
            // the manifest lacks gives null.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // 后台加载服务器配置并逐项保存，在主线程回调
    public static void loadServerConfig(Activity activity, Callback callback) {
        new Thread(() -> {
            try {
                JSONObject config = new JSONObject(NetUtils.request("/config"));
                for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // getString converts values that are not strings, so a number 3 is stored as
                    // "3" and a nested object as its JSON text.
                    setString(key, config.getString(key));
                }
                activity.runOnUiThread(callback::onSuccess);
            } catch (IOException | JSONException e) {
                // Network errors and unparsable bodies both end here. For example, a 404 whose
                // body is "未知的游戏：kgame001" reaches onFail as "加载游戏配置失败：未知的游戏：kgame001", because
                // NetUtils puts the error body in the IOException message.
                activity.runOnUiThread(() -> callback.onFail("加载游戏配置失败：" + e.getMessage()));
            }
        }).start();
    }
}
