package com.jy.utils.cache;

/**
 * SpManager keys of the user's settings.
 */
public class k {
    /** Sound effects on (true by default). */
    public static final String isMusicOn = "isMusicOn";
}
