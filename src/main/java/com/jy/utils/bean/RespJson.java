package com.jy.utils.bean;

/**
 * Every server answer: {"code":Int,"message":String,"data":...}. Public fields, so Kotlin reads
 * `it.data` as a platform type (usable both directly and with `!!` / `isNullOrEmpty()`).
 */
public class RespJson<T> {
    public int code;
    public String message;
    public T data;

    public boolean success() {
        return code == 200;
    }
}
