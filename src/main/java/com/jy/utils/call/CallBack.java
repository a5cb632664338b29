/*
 * A plain callback with no argument and no result.
 */
package com.jy.utils.call;

public interface CallBack {
    void back();
}
