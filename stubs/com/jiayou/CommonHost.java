// Stand-in for the jiayou SDK's host settings (com.jiayou.CommonHost): flags the app sets at start-up.
package com.jiayou;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.jy.common.BaseApplication;

public class CommonHost {
    public static boolean isShowCashSetup;
    public static int app_type;

    /** True when the running application is a debuggable build. */
    public static boolean isDebug() {
        Context app = BaseApplication.getBaseApplication();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
