/*
 * Holds the registered ad SDKs by platform in one shared instance. addAdSdk registers an SDK, and
 * a second SDK for the same platform replaces the first. initNextAd passes a preload request to
 * every registered SDK.
 */
package com.velvabex.admanager;

import android.app.Activity;
import android.app.Application;

import com.velvabex.admanager.model.AdPlatform;
import com.velvabex.admanager.model.AdType;

import java.util.EnumMap;
import java.util.Map;

// 广告管理
public class AdManager {
    private static final AdManager instance = new AdManager();
    private final Map<AdPlatform, BaseAdSdk> adSdks = new EnumMap<>(AdPlatform.class);

    public static AdManager getInstance() {
        return instance;
    }

    // 清空已注册的SDK
    public void init(Application application) {
        adSdks.clear();
    }

    public void addAdSdk(AdPlatform platform, BaseAdSdk adSdk) {
        adSdks.put(platform, adSdk);
    }

    public void initNextAd(AdType type, Activity activity) {
        for (BaseAdSdk adSdk : adSdks.values()) {
            adSdk.initNextAd(type, activity);
        }
    }

    // 没有SDK时直接回调，游戏继续
    public void showSplashAd(Activity activity, Runnable onClose) {
        // EnumMap iterates in AdPlatform declaration order, so only the first registered platform
        // shows the splash. The return skips the fallback, so onClose runs once, from that SDK.
        for (BaseAdSdk adSdk : adSdks.values()) {
            adSdk.showSplashAd(activity, onClose);
            return;
        }
        onClose.run();
    }
}
