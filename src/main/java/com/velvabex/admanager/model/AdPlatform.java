/*
 * Keys for AdManager's SDK registry, iterated in declaration order.
 */
package com.velvabex.admanager.model;

public enum AdPlatform {
    GroMore
}
