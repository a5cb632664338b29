/*
 * Drives a six-segment prize wheel. It loads the draw counts from the server, and a tap draws
 * either with a free ticket or after a video ad. The wheel spins at constant speed while the draw
 * request runs, then slows onto the segment for the prize type and shows a prize dialog. The
 * response held in resp is shared state: changeCjStatus renders it and startChoujiang checks it.
 * When no draws remain, a one-second countdown runs to the server's next time and then reloads the
 * list. Separately, refreshHeight resizes the wheel whenever this page is resumed.
 */
package com.jy.tchbq.ui.fm

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.pelvonia.base.ext.httpLoading
import com.pelvonia.base.ui.OneFragment
import com.ht.hbq.DataRepository
import com.ht.hbq.resp.TurntableCjResp
import com.jy.common.Tools
import com.jy.common.dialog.OKDialog
import com.jy.common.ext.http
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.tchbq.App
import com.jy.tchbq.R
import com.jy.tchbq.dialog.JiangpinDialog
import com.jy.tchbq.resp.TurnrableListResp
import com.jy.tchbq.utils.recode.Recod
import com.jy.utils.um.Report
import com.jy.utils.utils.LogUtils
import com.jy.utils.utils.UI
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ZhuanpanFragment : OneFragment() {

    /**
     * Latest server counts. It is null until the first successful load, and while it is null a tap
     * on the button does nothing.
     */
    var resp: TurnrableListResp? = null
    /**
     * Kept so that a new countdown can dispose the old one, leaving only one ticking.
     */
    var daojishiDisposable: Disposable? = null

    override fun initData() {
        fetchTurntableList()
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * True only between onResumeCurrent and onPauseCurrent, and refreshHeight resizes only while
     * it is true.
     */
    var isOnresume = false
    var firstPostView=true
    var callBack: Recod.CallBack<String>?=null

    /**
     * The height is stored even while paused. onResumeCurrent calls this again with it, so the
     * resize happens on the next resume.
     */
    fun refreshHeight(height: Int) {
        contentHeight = height
        if (isOnresume) {
            // The 200 ms delay lets layout settle before the button's screen position is read.
            requireView().findViewById<FrameLayout>(R.id.centerlayout).postDelayed({
                val location = IntArray(2)
                requireView().findViewById<TextView>(R.id.v_go).getLocationOnScreen(location)
                val top = requireView().findViewById<TextView>(R.id.v_go).measuredHeight + location[1]

                var scale = 0.8f
                // contentHeight 0 means no height is known yet, so the wheel keeps 80% of screen
                // width; if the button's bottom passes it, the wheel shrinks to 70%, e.g. 864 or
                // 756 px on a 1080 px screen, and stays shrunk (measured again, the smaller wheel
                // would fit and grow back).
                if (contentHeight != 0 && (!firstPostView || top > contentHeight)) {
                    scale = 0.7f
                    firstPostView=false
                    LogUtils.showLog("TAGXXXxxxxxx", "contentHeight222=" + contentHeight + "    " + top)
                }
                val centerlayout = requireView().findViewById<FrameLayout>(R.id.centerlayout)
                val layoutParams = centerlayout.layoutParams
                layoutParams.height = (UI.getScreenWidth() * scale).toInt()
                // Width copies height, so the frame stays square.
                layoutParams.width = layoutParams.height
                requireView().findViewById<FrameLayout>(R.id.centerlayout).setLayoutParams(layoutParams)
            }, 200L)
        }
    }

    var contentHeight = 0
    override fun onPauseCurrent() {
        super.onPauseCurrent()
        isOnresume = false
    }

    override fun onResumeCurrent() {
        super.onResumeCurrent()
        isOnresume = true
        refreshHeight(contentHeight)
    }

    override fun layoutId(): Int {
        return R.layout.hbq_zhuanpan_layout
    }

    override fun viewId(): Int {
        return R.id.hbq_zhuanpan_layout
    }

    override fun initUI(view: View) {
        requireView().findViewById<TextView>(R.id.v_go)!!.noDoubleClick {
            Report.onEvent("zpcj", "转盘-抽奖")
            startChoujiang()
        }
        changeCjStatus()
    }


    //开始抽奖
    private fun startChoujiang() {
        Report.onEvent("zhuanpanchoujiang", "转盘_点击抽奖")

        // Checked before isRunning, so an exhausted user always sees the dialog. A null resp
        // passes this check and then nothing below runs.
        if (resp != null && resp!!.surplusNum <= 0) {
            Tools.showCommonDialog(mActivity, OKDialog(mActivity, "今天抽奖次数已用完，明天再来吧~"))
            return
        }
        if (isRunning) return

        if (resp != null) {

            if (resp!!.freeNum > 0) {
                Report.onEvent("zhuanpanshishi", "转盘_点击试试运气")
                luckDraw()
                startTurntableAnim()
            } else {
                // 广告抽奖
                Report.onEvent("zhuanpanlingqu", "转盘_点击领取福利券")
                // The draw runs only if the callback reports true; otherwise the counts and the
                // wheel stay as they were.
                playVideo("shipin-zhuanpan", false) {
                    if (it) {
                        Report.onEvent("zhuanpan_lingquzhuanpanquan","转盘-领取转盘券")
                        luckDraw()
                        startTurntableAnim()
                    }
                }
            }
        }


    }

    private fun luckDraw() {
        // isRunning stays true until the stopping animation ends or is canceled, because the spin
        // animator has no listener. This blocks a second request during a spin.
        if (isRunning) return
        isRunning = true
        startTurntableAnim()
        http({ App.api.luckDraw() }, {
            if (it.success()) {
                mTurntableCjResp = it.data
                fetchTurntableList()
                // Types not in prizeMap stop on position 1.
                val position: Int = prizeMap.get(it.data.type) ?: 1
                delayTurntableAnim(position)
                changeCjStatus()

            } else {
                // Code 221 is handled as no draws left. The counts are zeroed locally, so the
                // button shows the exhausted state and the countdown starts.
                if (it.code==221){
                    resp?.freeNum=0
                    resp?.surplusNum=0
                    changeCjStatus()
                }
                // With the result cleared, dealPrize shows nothing after the wheel stops at
                // position 1.
                mTurntableCjResp = null
                showToast(it.message)
                delayTurntableAnim(1)
            }
        }, {
            mTurntableCjResp = null
            showToast("数据异常，请稍后再试~")
            delayTurntableAnim(1)
        })
    }

    private fun changeCjStatus() {
        requireView().findViewById<TextView>(R.id.tv_cj_num)!!.text = "转盘券数量：" + (resp?.freeNum ?: 0)
        requireView().findViewById<TextView>(R.id.v_go)!!.text = ""
        if (resp != null) {
            if (resp!!.freeNum > 0)
                requireView().findViewById<TextView>(R.id.v_go)!!.setBackgroundResource(R.drawable.hbq_zp_btn_2)
            else
                requireView().findViewById<TextView>(R.id.v_go)!!.setBackgroundResource(R.drawable.hbq_zp_btn_1)
            requireView().findViewById<TextView>(R.id.tv_cj_num)!!.text = "剩余次数：${resp!!.surplusNum}次"
            // Only exactly zero starts the countdown. A negative count still blocks drawing in
            // startChoujiang, but the button keeps its ticket background.
            if (resp!!.surplusNum == 0) {
                requireView().findViewById<TextView>(R.id.v_go)!!.setBackgroundResource(R.drawable.hbq_common_btn)
                daojishi()
            }
        }

    }

    //倒计时

    private fun daojishi() {

        daojishiDisposable?.dispose()
        daojishiDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (resp != null) {
                        // Computed once on the first tick from nextTime in epoch seconds, with -1
                        // meaning not yet computed. For example, if nextTime is 100 s ahead, the
                        // first label shows 99 s.
                        if (shengyushijian == -1L) shengyushijian = resp!!.nextTime - System.currentTimeMillis() / 1000

                        --shengyushijian
                        if (shengyushijian > 0) {
                            val timeStr: String = formatRunTime(shengyushijian)
                            requireView().findViewById<TextView>(R.id.v_go)!!.text = "下次刷新 $timeStr"
                        } else {
                            // At zero the timer stops and the reload calls changeCjStatus, which
                            // starts a new countdown if surplusNum is still zero.
                            daojishiDisposable?.dispose()
                            fetchTurntableList()
                        }
                    }
                }, { it.printStackTrace() })
    }

    var shengyushijian = -1L
    /**
     * For example, 3725 s gives hour 1, a remainder of 125 that gives minute 2, and 3725 % 60 = 5,
     * so the result is "01:02:05".
     */
    fun formatRunTime(runTime: Long): String {   //将秒数转换为  时：分：秒   的格式
        val hour = runTime / 3600           //小时
        val second = runTime % 3600
        val minute = second / 60           //分钟
        return unitTimeFormat(hour) + ":" + unitTimeFormat(minute) + ":" + unitTimeFormat(runTime % 60)
    }

    private fun unitTimeFormat(time: Long): String {
        return String.format("%02d", time)
    }


    ////////////////////////转盘
    // 10699888->2  105->3  106->4  107->2  104->1 10699888->3
    private val prizeMap = mapOf(10699888 to 2, 105 to 3, 106 to 4, 107 to 2, 104 to 1, 10699888 to 3)

    /**
     * Each segment spans 360 / 6 = 60 degrees in endTurntableAnim.
     */
    private val mItemCount = 6

    private var startRotation: ObjectAnimator? = null
    private var timerDisposable: Disposable? = null

    private var isRunning = false
    private var curPrizePosition = -1
    private var mTurntableCjResp: TurntableCjResp? = null

    // 开始匀速旋转，直到拿到结果
    private fun startTurntableAnim() {
        isTurntableResult = false
        // Cancelling the previous spinner first keeps only one animator driving the rotation.
        if (startRotation?.isRunning == true) {
            startRotation?.cancel()
            startRotation = null
        }
        requireView().findViewById<View>(R.id.turntable_iv).clearAnimation()
        // Three turns per 1.2 s cycle, repeated forever at constant speed until delayTurntableAnim
        // cancels it.
        startRotation = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.turntable_iv), "rotation", 0f, 360f * 3)
        startRotation!!.repeatCount = ObjectAnimator.INFINITE
        startRotation!!.duration = 1200
        startRotation!!.interpolator = LinearInterpolator()
        startRotation!!.start()
    }


    // 抽中后停止匀速旋转，转到奖品位置
    private fun delayTurntableAnim(prizePosition: Int) {
        curPrizePosition = prizePosition
        // Even a zero-second timer moves the stop to a later pass on the main thread. The success
        // and error branches do the same stop steps.
        timerDisposable = Observable.timer(0, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({

            timerDisposable?.dispose()
            startRotation?.cancel()

            isTurntableResult = true
            endTurntableAnim(curPrizePosition)
        },{
            timerDisposable?.dispose()
            isTurntableResult = true
            startRotation?.cancel()

            endTurntableAnim(curPrizePosition)
        })



    }

    private fun endTurntableAnim(prizePosition: Int) {
        val count: Float = 360f / mItemCount
        // Position p stops at 60 × (p − 1) degrees plus one extra turn. For example, p = 3 turns
        // from 0 to 480, while p = 1 uses 360 and turns from 0 to 720.
        val angle = if (prizePosition == 1) 360f else count * (prizePosition - 1)
        requireView().findViewById<View>(R.id.turntable_iv).clearAnimation()
        startRotation = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.turntable_iv), "rotation", 0f, angle + 360)
        startRotation!!.duration = 1000
        startRotation!!.interpolator = DecelerateInterpolator()
        startRotation!!.addListener(object : Animator.AnimatorListener {
            // A normal end shows the prize, while a cancel only releases isRunning, so no dialog
            // appears.
            override fun onAnimationEnd(animation: Animator?) {
                isRunning = false
                animation?.cancel()
                //结果
                dealPrize()

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {
                isRunning = false
            }

            // Sets isRunning again as the stop begins; the one-argument overload below does
            // nothing.
            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                super.onAnimationStart(animation, isReverse)
                isRunning = true
            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
        startRotation!!.start()
    }


    private var isTurntableResult = false // 转盘是否停在结果时的状态
    private fun dealPrize() {
        // Does nothing after a failed draw, because mTurntableCjResp was cleared.
        mTurntableCjResp?.run {
            when (type) {
                112, 113 -> {
                    Tools.showCommonDialog(mActivity, JiangpinDialog(mActivity, 1, this.amount.toInt(), 1))
                }

                105, 106, 107 -> {
                    // Only types 105 to 107 add the amount to the repository count before showing
                    // the same dialog as 112 and 113. Every other type gets dialog kind 2.
                    DataRepository.instance().addHbqNum(this.amount.toInt())
                    Tools.showCommonDialog(mActivity, JiangpinDialog(mActivity, 1, this.amount.toInt(), 1))
                }
                else -> {
                    Tools.showCommonDialog(mActivity, JiangpinDialog(mActivity, 2, this.amount.toInt(),1))
                }
            }
        }
    }

    private fun fetchTurntableList() {

        // A non-success response keeps the old resp and shows nothing; only a thrown error prints
        // and toasts.
        httpLoading({ App.api.turntableList() }, {
            if (it.success()) {
                resp = it.data
                changeCjStatus()
            }
        }) {
            it.printStackTrace()
            showToast(it.message)
        }


    }

}
