/*
 * Launch screen built on BaseSplashActivity. It supplies the layout, the ad container, an id
 * string, the agreement pages and the class to continue to. When the launching intent's from extra
 * names XReceiver, it posts an HBEvent on the default EventBus. The next screen depends on the
 * cached token and the act_type extra.
 */
package com.jy.tchbq.ui

import android.text.TextUtils
import android.util.Log
import android.widget.RelativeLayout
import com.fennolio.adupload.XReceiver
import com.ht.hbq.ui.HomeActivity
import com.ht.hbq.ui.MainActivity
import com.jy.common.base.BaseSplashActivity
import com.jy.tchbq.R
import com.jy.tchbq.event.HBEvent
import com.jy.utils.cache.CacheManager
import org.greenrobot.eventbus.EventBus

class SplashActivity : BaseSplashActivity() {

    /**
     * Assigned in initUI. Reading it through adViewGroup before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adRl: RelativeLayout

    override fun layoutId(): Int {
        return R.layout.act_splash
    }

    override fun initData() {

    }

    override fun initUI() {
        adRl = findViewById(R.id.adRl)
        Log.e("TAGXX", "-----HBEvent------------->>>>>1" )


        val from = intent.getStringExtra("from")
        // Matches any from value that contains XReceiver's simple name as a substring. A null or
        // empty extra skips the post.
        if (!TextUtils.isEmpty(from)
            && from?.contains(XReceiver::class.java.simpleName) == true
        ) {
            EventBus.getDefault().post(HBEvent())
        }
    }

    override fun adViewGroup(): RelativeLayout? {
        return adRl
    }

    override fun getMainClass(): Class<out Any?> {
        // A null or empty token leads to LoginActivity. Otherwise act_type 1 picks MainActivity,
        // and any other value, including the default 0 when the extra is absent, picks
        // HomeActivity.
        return if (TextUtils.isEmpty(CacheManager.getToken())) LoginActivity::class.java else  if (intent.getIntExtra("act_type", 0)==1){
            MainActivity::class.java
        }else{
            HomeActivity::class.java
        }

    }


    override fun adResId(): Int {
        // This id is the same one initUI looks up for adRl.
        return R.id.adRl
    }

    override fun getSmAppId(): String {
        return "hbq"
    }

    override fun openYonghuxieyi(isYonghu: Boolean) {
        // Both branches open H6Activity for the same package. isYonghu true selects the first URL,
        // false the second.
        if (  isYonghu){
            H6Activity.jump(
                mActivity,
                "http://www.appsite.example/api_v2/sett/ues?package=com.ht.hbq")


        }else{
            H6Activity.jump(
                mActivity,
                "http://www.appsite.example/api_v2/sett/pri?package=com.ht.hbq")
        }
    }

}
