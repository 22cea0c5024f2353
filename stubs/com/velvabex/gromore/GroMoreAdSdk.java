package com.velvabex.gromore;

import android.app.Activity;
import android.app.Application;

import com.velvabex.admanager.BaseAdSdk;
import com.velvabex.admanager.model.AdType;
import com.velvabex.admanager.model.AppAdInfo;
import com.velvabex.logutils.KLog;

/**
 * Stand-in for the GroMore ad SDK (not rebuilt): logs what it is asked to load; a splash ad
 * closes at once.
 */
public class GroMoreAdSdk extends BaseAdSdk {
    public GroMoreAdSdk(Application application, AppAdInfo appAdInfo, boolean debug) {
        KLog.d(getClass().getSimpleName(), "init " + appAdInfo.appId);
    }

    @Override
    public void initNextAd(AdType type, Activity activity) {
        KLog.d(getClass().getSimpleName(), "load " + type);
    }

    @Override
    public void showSplashAd(Activity activity, Runnable onClose) {
        KLog.d(getClass().getSimpleName(), "show SplashAd");
        activity.runOnUiThread(onClose);
    }
}
