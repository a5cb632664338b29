/*
 * Startup activity that runs one-time setup and then hands off to SplashActivity, finishing
 * itself. In initData, the SDK and listener setup runs only in the app's main process. The "from"
 * extra of the launching intent is then copied to the splash intent. A launch from XReceiver while
 * the main activity already exists is also marked as a hot open. initOtherTask separately sets
 * ADXTool's main class, two CommonHost flags and the LitePal database.
 */
package com.jy.tchbq.ui;

import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.fennolio.adupload.ADUploadTool;
import com.fennolio.adupload.ADXTool;
import com.fennolio.adupload.UI3.FLZXActivity;
import com.fennolio.adupload.XReceiver;
import com.fennolio.yy.AmDT;
import com.ht.hbq.ui.BaseMainActivity;
import com.ht.hbq.ui.HomeActivity;
import com.jiayou.CommonHost;
import com.jy.common.BaseApplication;
import com.jy.common.base.InitActivity;
import com.jy.tchbq.App;
import com.jy.tchbq.CunqianGuanTool;
import com.jy.tchbq.R;
import com.jy.utils.cache.SpManager;
import com.jy.utils.cache.CacheKeys;
import com.jy.utils.utils.HProcess;

import org.litepal.LitePal;

public class MyInitActivity extends InitActivity {
    @Override
    public int layoutId() {
        return R.layout.act_splash;
    }

    /**
     * Set true at the end of every initData run, in any process; nothing here sets it back to
     * false.
     */
    public static boolean isInit;

    @Override
    public void initUI() {

    }

    @Override
    public void initData() {
        super.initData();
        // Reset to false on every start, before the process check, so it happens in every process.
        CunqianGuanTool.viewAdded = false;
        // The process name equals the package name only in the main process; other processes of
        // the app skip everything inside this block.
        if (HProcess.getProcessName(BaseApplication.getBaseApplication(),
                Process.myPid()).equals(getPackageName())) {  //放主进程
            App.Companion.getInstance().registerActivityLifecycleCallbacks(App.Companion.getInstance());
            ADXTool.saveCPMVersion(301);
            // AmDT.init failures are caught and printed so the remaining setup and the hand-off to
            // the splash still run.
            try {
                AmDT.init(getApplication());
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADUploadTool.init(App.Companion.getInstance());
            FLZXActivity.Companion.saveTag("红包券");
            SpManager.save("welfare_bouns","coxin");
        }
        isInit = true;
        Intent intent = new Intent(MyInitActivity.this, SplashActivity.class);
        String from = getIntent().getStringExtra("from");
        Log.e("TAGXX", from + "____form");
        // isEmpty guards a missing extra, so contains is never called on null; both the XReceiver
        // source and an already created main activity are required before the two hot-open flags
        // are set.
        if (!TextUtils.isEmpty(from) && from.contains(XReceiver.class.getSimpleName())
                && BaseMainActivity.Companion.isCreate()) {
            BaseMainActivity.Companion.setHbDetail(true);
            intent.putExtra(CacheKeys.is_hot_open, true);
        }
        intent.putExtra("from", from);
        startActivity(intent);
        // Finished right after starting the splash so this activity does not stay on the back
        // stack.
        finish();
    }

    @Override
    protected void initOtherTask() {
        ADXTool.setMainClass(HomeActivity.class);
        CommonHost.isShowCashSetup = false;
        CommonHost.app_type = 1;
        LitePal.initialize(this);
    }

    @Override
    protected void initA4SDK() {
    }

    @Override
    protected void beforeX1() {

    }
}
