/*
 * Kinds of ad an SDK can be asked to preload.
 */
package com.velvabex.admanager.model;

public enum AdType {
    SplashAd, RewardVideoAd, FullScreenVideoAd, BannerAd, InterstitialAd, NativeAd
}
