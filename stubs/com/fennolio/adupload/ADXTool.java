// Stand-in for the fennolio ad module's red-pack/CPM popups: there are no ads here, so every popup
// answers "not shown" through its callback.
package com.fennolio.adupload;

import android.app.Activity;
import android.util.Log;

public class ADXTool {
    public interface RedPackCallBack {
        void callBack(boolean success);
    }

    public static void saveCPMVersion(int version) {
        Log.d("ADXTool", "cpm version " + version);
    }

    public static void setMainClass(Class<?> mainClass) {
        Log.d("ADXTool", "main class " + mainClass.getName());
    }

    public static void showRedPack(Activity activity, RedPackCallBack callBack) {
        callBack.callBack(false);
    }

    public static void checkCpm(Activity activity, RedPackCallBack callBack) {
        callBack.callBack(false);
    }
}
