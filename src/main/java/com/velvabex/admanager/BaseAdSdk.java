/*
 * Declares the two calls AdManager makes on each registered ad SDK: preloading an ad and showing a
 * splash.
 */
package com.velvabex.admanager;

import android.app.Activity;

import com.velvabex.admanager.model.AdType;

// 各平台广告SDK的基类
public abstract class BaseAdSdk {
    public abstract void initNextAd(AdType type, Activity activity);

    public abstract void showSplashAd(Activity activity, Runnable onClose);
}
