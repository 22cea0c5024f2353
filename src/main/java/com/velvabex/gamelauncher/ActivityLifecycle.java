/*
 * Counts started activities so that switching between the app's own activities does not end a
 * foreground stretch. Only the stop that brings the count to zero closes the stretch. Once
 * startAutoReport has run, that stop sends the elapsed seconds, with the stored OpenId and
 * Channel, to /report.
 */
package com.velvabex.gamelauncher;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.velvabex.kutils.KConfig;
import com.velvabex.logutils.KLog;
import com.velvabex.netutils.NetUtils;

import java.io.IOException;

// 统计游戏在前台的时长，开启自动上报后每次退到后台时上报
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    private boolean autoReport;
    private int startedCount;
    private long foregroundSince;

    public void startAutoReport() {
        autoReport = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the first start of a stretch records
        // the time.
        if (startedCount++ == 0) {
            foregroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0 && autoReport) {
            // Whole seconds, truncated, fixed on the main thread before the thread starts: 6,500
            // ms minus 1,000 ms gives "5".
            String seconds = String.valueOf((SystemClock.elapsedRealtime() - foregroundSince) / 1000);
            // Runs the request off the main thread, where Android forbids network calls. A failure
            // is only logged.
            new Thread(() -> {
                try {
                    NetUtils.request("/report", "openId", KConfig.getString("OpenId", ""),
                            "channel", KConfig.getString("Channel", ""), "seconds", seconds);
                } catch (IOException e) {
                    KLog.e("ActivityLifecycle", "上报失败：" + e);
                }
            }).start();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
