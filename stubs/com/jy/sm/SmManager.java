// Stand-in for the device-risk SDK (SmManager): the device id is a random UUID made on first use
// and kept in SharedPreferences, so it identifies this installation.
package com.jy.sm;

import android.content.Context;
import android.content.SharedPreferences;

import com.jy.common.BaseApplication;

import java.util.UUID;

public class SmManager {
    public interface CallBack {
        void back(String smId);
    }

    public static void getSmDevicesId(CallBack callBack) {
        callBack.back(deviceId(BaseApplication.getBaseApplication()));
    }

    private static synchronized String deviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sm_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
