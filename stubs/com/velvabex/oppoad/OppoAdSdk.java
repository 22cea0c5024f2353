package com.velvabex.oppoad;

import android.app.Application;

import com.velvabex.admanager.model.AppAdInfo;
import com.velvabex.gromore.GroMoreAdSdk;

/**
 * Stand-in for the OPPO ad SDK (not rebuilt): behaves as the GroMore stand-in, logging under its
 * own name.
 */
public class OppoAdSdk extends GroMoreAdSdk {
    public OppoAdSdk(Application application, AppAdInfo appAdInfo, boolean debug) {
        super(application, appAdInfo, debug);
    }
}
