/*
 * Exposes the channel lookup for ad tracking; it gives null when the package lookup fails or the
 * key is absent.
 */
package com.velvabex.adtracking;

import android.content.Context;

import com.velvabex.kutils.KConfig;

public class AdTracking {
    // 渠道号，来自AndroidManifest的CHANNEL
    public static String readChannel(Context context) {
        return KConfig.getMetaData(context, "CHANNEL");
    }
}
