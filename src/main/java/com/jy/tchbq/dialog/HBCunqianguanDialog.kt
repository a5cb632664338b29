/*
 * Shows a savings-jar reward dialog driven by the packet config cached in DataRepository. When
 * shown, it starts an endless rotation animation and registers a countdown callback. When
 * dismissed, it disposes disposable if one is set, unregisters the callback and cancels the
 * animation. The claim button checks bank_data.yesterday_bonus: zero gives a toast, and any other
 * value triggers a server claim. On success, the claim adds the returned today_bonus into the
 * cached config, sets yesterday_bonus to zero and redraws the dialog through initTV.
 */
package com.jy.tchbq.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.text.Html
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ht.hbq.DataRepository
import com.jy.common.base.BaseDialog
import com.jy.common.ext.http
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.tchbq.App
import com.jy.tchbq.R
import com.jy.tchbq.utils.Time
import com.jy.tchbq.utils.TimeU
import com.jy.tchbq.view.TimeCoutdown
import com.jy.utils.um.Report
import io.reactivex.disposables.Disposable

class HBCunqianguanDialog(activity: Activity) : BaseDialog(activity) {

    override fun layoutId(): Int {
        return R.layout.hb_cunqianguan
    }

    override fun initUI() {
        findViewById<ImageView>(R.id.close).noDoubleClick {
            dismiss()
        }

        // This default amount stays on screen only when no bank_data is cached; initTV replaces it
        // otherwise.
        findViewById<TextView>(R.id.jiangli).text = "3000"
        findViewById<TextView>(R.id.tx).text = Html.fromHtml("每日<font color='#70EC5A'>0点清空</font>存钱罐，快领取吧！")
        initTV()
        findViewById<ImageView>(R.id.linqux).noDoubleClick {
            // If no packet config is cached, the tap does nothing, with no toast and no request.
            DataRepository.instance().mPacketConfigResp?.let {
                if (it.bank_data.yesterday_bonus == 0) {
                    showToast("已经领取过了，请明日再来领取吧！")
                } else {
                    lingqu()
                    Report.onEvent("cqglqjl", "存钱罐_领取奖励")
                }
            }
        }
    }


    /**
     * A non-zero yesterday_bonus shows that amount with the claim button image; otherwise
     * today_bonus is shown with the come-back-tomorrow image. For example, yesterday 0 and today
     * 120 shows 120 with the tomorrow image.
     */
    private fun initTV() {
        DataRepository.instance().mPacketConfigResp?.bank_data?.let {
            if (it.yesterday_bonus != 0) {
                findViewById<TextView>(R.id.jiangli).text = it.yesterday_bonus.toString()
                findViewById<ImageView>(R.id.linqux).setImageResource(R.drawable.hbq_hbcqg_btn_1)
            } else {
                findViewById<TextView>(R.id.jiangli).text = it.today_bonus.toString()
                findViewById<ImageView>(R.id.linqux).setImageResource(R.drawable.hbq_mingrikeling)
            }
        }
    }

    /**
     * 领取奖励
     */
    private fun lingqu() {
        // Failed requests and non-success responses are ignored, so the cached amounts and the
        // display stay as they were.
        http({
            App.api.receiveYesterdayBank()
        }, {
            if (it.success()) {
                val data = it.data
                showToast(it.message)
                DataRepository.instance().mPacketConfigResp?.let { packet ->
                    packet.bank_data.today_bonus += data.today_bonus
                    packet.bank_data.yesterday_bonus = 0
                    initTV()
                }
            }
        }, {

        })
    }

    var disposable: Disposable? = null
    /**
     * Captured once when the dialog is constructed; each countdown tick shows midTime minus the
     * current time.
     */
    val midTime = Time.getTime()
    /**
     * 倒计时
     */
    val callback = object : TimeCoutdown.CallBack {
        override fun callBack(time: Long) {
            // Ignores the tick value and recomputes the remaining time from midTime and now.
            val time = midTime - System.currentTimeMillis();
            findViewById<TextView>(R.id.timex).text = TimeU.formatHH_MM_SS(time)
        }
    }

    var mObjectAnimator: ObjectAnimator? = null

    private fun anim() {
        // The animator is built only once and then reused on later shows. If building it throws,
        // it stays null and start is skipped.
        if (mObjectAnimator == null) {
            try {
                // 创建属性动画对象，设置了动画时间，插值器，重复次数
                val img: ImageView = findViewById(R.id.xuanzhuan)
                mObjectAnimator = ObjectAnimator.ofFloat(img, "rotation", 0f, 360f)
                mObjectAnimator?.duration = 2000
                mObjectAnimator?.interpolator = LinearInterpolator()
                mObjectAnimator?.repeatCount = ValueAnimator.INFINITE
            } catch (e: Exception) {

            }

        }
        mObjectAnimator?.start()
    }

    override fun doAfterShow() {
        super.doAfterShow()
        createGif()
        anim()
        // Removing before adding keeps a single registration of this callback even if the dialog
        // is shown again.
        TimeCoutdown.getInstance().removeCallBack(callback)
        TimeCoutdown.getInstance().addCallBack(callback)
    }

    override fun doAfterDismiss() {
        super.doAfterDismiss()
        disposable?.dispose()
        TimeCoutdown.getInstance().removeCallBack(callback)
        // The animation repeats infinitely, so it must be cancelled here or it keeps running after
        // the dialog is gone.
        mObjectAnimator?.cancel()
    }

    private fun createGif() {
    }
}
