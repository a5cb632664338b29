// Stand-in for the WeChat sign-in wrapper: there is no WeChat here, so authorising hands back a code
// made once per installation ("wx-" + random UUID, kept in SharedPreferences), so the same "WeChat
// user" comes back; the server stand-in exchanges the code for a login, or binds it to the signed-in user.
package com.jy.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jy.common.net.ApiService;
import com.jy.utils.cache.CacheManager;

import org.json.JSONObject;

import java.net.Proxy;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeChatManager {
    /** Receives the authorisation code of a WeChat sign-in. */
    public interface LoginBack {
        void back(String code);
    }

    public static void login(Activity activity, LoginBack back) {
        back.back(code(activity));
    }

    /**
     * Binding for withdrawal: authorises as login does and hands the code to the server with the signed-in
     * user's token (getToken binds it to that user); succeeds when the server answers with that user.
     */
    public static void bind(Activity activity, WeChatBindBack back) {
        String code = code(activity), token = CacheManager.getToken(), uid = CacheManager.getUserId();
        new Thread(() -> {
            boolean bound = false;
            try (Response r = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build().newCall(new Request.Builder()
                    .url(ApiService.getBaseUrl() + "/api_v2/getToken").header("token", token)
                    .post(new FormBody.Builder().add("code", code).build()).build()).execute()) {
                JSONObject data = new JSONObject(r.body().string()).optJSONObject("data");
                bound = data != null && uid.equals(data.getJSONObject("user").optString("uid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean result = bound;
            new Handler(Looper.getMainLooper()).post(() -> back.back(result));
        }).start();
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
