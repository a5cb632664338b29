package com.jy.utils.cache;

/**
 * Keys shared between screens (intent extras and saved values).
 */
public class CacheKeys {
    /** Intent extra: the splash was started by bringing a running app back to the front. */
    public static final String is_hot_open = "is_hot_open";
}
