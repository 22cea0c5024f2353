/*
 * Mutable holder for an app id and key, both null until set.
 */
package com.velvabex.admanager.model;

public class AppAdInfo {
    public String appId;
    public String appKey;
}
