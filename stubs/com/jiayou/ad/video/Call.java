// Stand-in for the jiayou ad SDK's callback interface (com.jiayou.ad.video.Call).
package com.jiayou.ad.video;

public interface Call {
    void back();
}
