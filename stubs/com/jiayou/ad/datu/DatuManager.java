// Stand-in for the jiayou ad SDK's large native ad: the stand-in never loads one, so there is nothing to release.
package com.jiayou.ad.datu;

public class DatuManager {
    public void destory() {
    }
}
