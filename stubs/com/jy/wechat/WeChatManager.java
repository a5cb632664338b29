// Stand-in for the WeChat sign-in wrapper: there is no WeChat here, so authorising hands back a code
// made once per installation ("wx-" + random UUID, kept in SharedPreferences), so the same "WeChat
// user" comes back; the server stand-in exchanges the code for a login.
package com.jy.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class WeChatManager {
    /** Receives the authorisation code of a WeChat sign-in. */
    public interface LoginBack {
        void back(String code);
    }

    public static void login(Activity activity, LoginBack back) {
        back.back(code(activity));
    }

    /** Binding for withdrawal: with no WeChat to ask, the authorisation always succeeds. */
    public static void bind(Activity activity, WeChatBindBack back) {
        back.back(true);
    }

    private static synchronized String code(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
        String code = sp.getString("code", null);
        if (code == null) {
            code = "wx-" + UUID.randomUUID();
            sp.edit().putString("code", code).apply();
        }
        return code;
    }
}
