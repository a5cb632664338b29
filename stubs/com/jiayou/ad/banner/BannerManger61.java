// Stand-in for the jiayou ad SDK's banner ad: the stand-in never loads one, so there is nothing to release.
package com.jiayou.ad.banner;

public class BannerManger61 {
    public void destory() {
    }
}
