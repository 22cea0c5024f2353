package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the device's OAID service (not rebuilt): answers from the device's state,
 * supported with Settings.Secure.ANDROID_ID as the OAID when the device has one.
 */
public class MdidSdkHelper {
    public interface IdSupplier {
        boolean isSupported();

        String getOAID();
    }

    public interface Listener {
        void onSupport(boolean supported, IdSupplier ids);
    }

    public static void InitSdk(Context context, boolean log, Listener listener) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.onSupport(id != null, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return id != null;
            }

            @Override
            public String getOAID() {
                return id;
            }
        });
    }
}
