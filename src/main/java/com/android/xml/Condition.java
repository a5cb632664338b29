package com.android.xml;

/**
 * Single-method interface, so a lambda can serve as a Condition.
 */
public interface Condition {
    /**
     * 条件检测函数
     *
     * @return boolean 通过/拒绝
     */
    public boolean check();
}
