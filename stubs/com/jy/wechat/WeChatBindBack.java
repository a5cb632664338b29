// Stand-in for the WeChat sign-in wrapper's bind callback (com.jy.wechat.WeChatBindBack).
package com.jy.wechat;

public interface WeChatBindBack {
    void back(boolean success);
}
