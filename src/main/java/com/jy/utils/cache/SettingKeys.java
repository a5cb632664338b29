package com.jy.utils.cache;

/**
 * SpManager keys of the user's settings.
 */
public class SettingKeys {
    /** Sound effects on (true by default). */
    public static final String isMusicOn = "isMusicOn";
}
