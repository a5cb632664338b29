/*
 * Shows a ranking list fetched from the server, the user's own row filled from locally saved
 * values, a countdown to a target time, and buttons that open rule, prize, share and last-round
 * dialogs. Starting a challenge spends 5 stamina through TiliUtils and opens DatiFragment. With
 * fewer than 5, a rewarded video is played instead; closing it grants 10 stamina and reports the
 * view to the server, which updates shared reward state in App and DataRepository. The countdown
 * callback is registered with the shared TimeCoutdown in startTimer and must be removed in
 * onDestroyView.
 */
package com.jy.tchbq.ui.fm

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.base.ui.OneFragment
import com.bumptech.glide.Glide
import com.ht.hbq.DataRepository
import com.jiayou.ad.video.AdVideo
import com.jiayou.ad.video.Call
import com.jy.common.Tools
import com.jy.common.ext.gone
import com.jy.common.ext.http
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.tchbq.App
import com.jy.tchbq.R
import com.jy.tchbq.dialog.GuizeDialog
import com.jy.tchbq.dialog.ShangqizhongjiangDialog
import com.jy.tchbq.dialog.TotalMoneyDialog
import com.jy.tchbq.resp.RankListResp
import com.jy.tchbq.resp.RankResp
import com.jy.tchbq.utils.Time
import com.jy.tchbq.utils.TimeU
import com.jy.tchbq.utils.recode.Recod
import com.jy.tchbq.utils.recode.TiliUtils
import com.jy.tchbq.view.TimeCoutdown
import com.jy.utils.cache.SpManager
import com.jy.utils.um.Report
import com.galtevel.dogand.dialog.ShareDialog

import io.reactivex.disposables.Disposable

class CenterFragment : OneFragment() {

    /**
     * Backing list for the RecyclerView adapter; loadDatax refills this same instance so the
     * adapter keeps reading the current data.
     */
    val adapterDataH = ArrayList<RankListResp>()
    val allData = ArrayList<RankResp>()
    var disposable: Disposable? = null
    /**
     * Target timestamp for the countdown; startTimer overwrites it with Time.getTime() before the
     * callback is registered, so ticks use that value.
     */
    var midTime: Long = 2349247L

    override fun viewId(): Int {
        return R.id.fm_center
    }

    override fun layoutId(): Int {
        return R.layout.fm_center
    }

    override fun initData() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).vertical().bindData(
            adapterDataH,
            R.layout.center_item
        ) { holder, bean, position ->

            val mingciImg: ImageView = holder.getView(R.id.mingci_img)
            val mingciTv: TextView = holder.getView(R.id.mingci)
            // postion is the zero-based index assigned in loadDatax; indexes 0 to 2 get a medal
            // image, the rest show a number.
            if (bean.postion < 3) {
                mingciImg.visible()
                mingciTv.gone()
                when (bean.postion) {
                    0 -> {
                        mingciImg.setImageResource(R.drawable.hb_rank_1)
                    }
                    1 -> {
                        mingciImg.setImageResource(R.drawable.hb_rank_2)
                    }
                    2 -> {
                        mingciImg.setImageResource(R.drawable.hb_rank_3)
                    }
                }
            } else {
                mingciImg.gone()
                mingciTv.visible()
            }
            // Written for every row, hidden or not, so a recycled view never keeps an old rank;
            // postion 4 shows "5".
            mingciTv.text = (bean.postion + 1).toString()
            // The head and reward views use ids from com.ht.hbq.R rather than this module's R.
            val touxiang = holder.getView<ImageView>(com.ht.hbq.R.id.head)
            Glide.with(touxiang).load(bean.avatar).circleCrop().into(touxiang)
            holder.getView<TextView>(R.id.jiazu).text = bean.nickname.toString()
            holder.getView<TextView>(R.id.jifen).text = bean.score.toString()
            holder.getView<TextView>(com.ht.hbq.R.id.jiangli).text = bean.bonus.toString()
        }
        loadDatax()
    }

    private fun loadDatax() {
        // Takes three lambdas: the request, the success handler and the error handler.
        http({
            App.api.getPassRanking(2)
        }, {
            if (it.success()) {

                adapterDataH.clear()
                var count = 0
                // Ranks follow the order the server returns, so the first entry gets postion 0.
                for (resp in it.data.current_ranking) {
                    resp.postion = count++
                }
                adapterDataH.addAll(it.data.current_ranking)
                // Needed because the list was changed in place and the adapter is not told
                // otherwise.
                notifydata()
            }
        }, {
            it.printStackTrace()
        })
    }

    override fun onResumeCurrent() {
        super.onResumeCurrent()
        // Rereads stamina, shown out of 20, and score on each resume so values written elsewhere
        // appear.
        requireView().findViewById<TextView>(R.id.tili_tv).text = "${TiliUtils.read()}/20"
        requireView().findViewById<LinearLayout>(R.id.myself)
            .findViewById<TextView>(R.id.jifen).text = "${SpManager.getInt("jifen", 0)}"
    }

    private fun notifydata() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
    }

    override fun initUI(view: View) {
        val myself = requireView().findViewById<LinearLayout>(R.id.myself)
        myself.setBackgroundResource(R.drawable.hbq_cgdt_bj_k_4)
        val mingci = myself.findViewById<TextView>(R.id.mingci)
        // The user's own rank and reward are fixed text here, not taken from the ranking response.
        mingci.text = "100+"
        val jiazu = myself.findViewById<TextView>(R.id.jiazu)
        jiazu.text = SpManager.getString("nickname", "").toString()
        val jifen = myself.findViewById<TextView>(R.id.jifen)
        jifen.text = SpManager.getInt("jifen", 0).toString()
        val jiangli = myself.findViewById<TextView>(com.ht.hbq.R.id.jiangli)
        jiangli.text = "0"
        val head = myself.findViewById<ImageView>(com.ht.hbq.R.id.head)
        Glide.with(head).load(SpManager.getString("avatar", "")).circleCrop()
            .into(head)


        startTimer()


        //查看上期中奖名单
        val shangqi = requireView().findViewById<ImageView>(R.id.shangqizhongjiang_btn)
        shangqi.noDoubleClick {
            Tools.showCommonDialog(mActivity, ShangqizhongjiangDialog(mActivity))
        }
        //规则界面
        val guize = requireView().findViewById<ImageView>(R.id.guize)
        guize.noDoubleClick {
            Tools.showCommonDialog(mActivity, GuizeDialog(mActivity))
        }
        //总奖金界面
        val jiangjinbtn = requireView().findViewById<FrameLayout>(R.id.jiangjinbtn)
        jiangjinbtn.noDoubleClick {
            Report.onEvent("cgzjj", "闯关_总奖金")
            Tools.showCommonDialog(mActivity, TotalMoneyDialog(mActivity))
        }
        //开始闯关
        val datibg = requireView().findViewById<FrameLayout>(R.id.datibg)
        datibg.noDoubleClick {
            Report.onEvent("cgks", "闯关_开始闯关")
            val read = TiliUtils.read()
            // Below 5 stamina a video is offered; with read 3, closing it writes 13 and shows
            // "13/20". The value read at click time is used, not one read after the ad.
            if (read < 5) {
                //广告回调
                playv {
                    TiliUtils.write(read + 10)
                    showToast("获得10个体力")
                    requireView().findViewById<TextView>(R.id.tili_tv).text =
                        "${read + 10}/20"
                }
            } else {
                // With 7 stamina this writes 2 before opening the challenge screen.
                TiliUtils.write(read - 5)
                open(DatiFragment())
            }
        }
        //分享
        val share = requireView().findViewById<ImageView>(R.id.share)
        share.noDoubleClick {
            Report.onEvent("cgfx", "闯关_点击分享")
            Tools.showCommonDialog(mActivity, ShareDialog(mActivity))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // TimeCoutdown outlives the view; without this the callback would keep calling
        // requireView, which throws once the view is gone.
        TimeCoutdown.getInstance().removeCallBack(callback)
    }

    /**
     * Only counts below 20 are written; at 20 or above the label is left as it was.
     */
    fun refreshTili() {
        val read = TiliUtils.read()
        if (read < 20) {
            requireView().findViewById<TextView>(R.id.tili_tv).text = "$read/20"
        }
    }


    var callback: TimeCoutdown.CallBack = object : TimeCoutdown.CallBack {
        override fun callBack(time: Long) {
            // Remaining time is target minus now in milliseconds, formatted as hours, minutes and
            // seconds on each tick.
            val lastTime = TimeU.formatHH_MM_SS(midTime - System.currentTimeMillis())
            val view = requireView().findViewById<TextView>(R.id.daojishix)
            view.text = lastTime
        }
    }

    private fun startTimer() {
        midTime = Time.getTime()
        // Removing first keeps a repeated startTimer from registering the same callback twice.
        TimeCoutdown.getInstance().removeCallBack(callback)
        TimeCoutdown.getInstance().addCallBack(callback)
    }


    /**
     * Loading is hidden on error, exposure or close, but block runs only on close, so a failed
     * video grants nothing.
     */
    fun playv(block: () -> Unit) {
        showLoading()
        val adVideo = AdVideo(mActivity, "shipin-tilibuzu", false)
        adVideo.setErrorCallback(object : Call {
            override fun back() {
                hideLoading()
            }
        })
        adVideo.setCloseCallback(object : Call {
            override fun back() {
                hideLoading()
                // The report is sent before block runs, and its result arrives later, after the
                // stamina has already been granted.
                requestx(adVideo.curAdId)
                block()
            }
        })
        adVideo.setExposureCall(object : Call {
            override fun back() {
                hideLoading()
            }
        })
        adVideo.playVideo()
    }

    /**
     * 看视频 增加体力  请求网络
     */
    private fun requestx(adId: String) {
        http({
            // Reports the watched ad id with fixed action strings for the stamina reward.
            App.api.getRedPacket(
                adId, "see_video", "receive_spirit"
            )
        }, {
            if (it.success()) {
                val data = it.data
                val redBonus = data.redBonus

                if (redBonus != null) {
                    // Claiming is allowed while surplus_red is nonzero; the flag is saved under a
                    // key that includes today's date, so it is stored per day.
                    App.isCanLingqu = redBonus.surplus_red != 0
                    SpManager.save(Tools.today() + "_lingqu", App.isCanLingqu)

                    // Passes the returned balance and bonus to the shared repository.
                    DataRepository.instance().addRewardNum(
                        redBonus.bonusBalance, redBonus.bonus
                    )

                    val mPacketConfigResp =
                        DataRepository.instance().mPacketConfigResp
                    // Bank data is copied only when the packet config is already loaded and the
                    // response includes bank info.
                    if (mPacketConfigResp != null && data.bankInfo != null) {
                        mPacketConfigResp.bank_data = data.bankInfo
                    }
                }

            } else {
                // Server-side failure shows the response message; network or parse errors go to
                // the next handler.
                showToast(it.message)
            }
        }, { it1 ->
            it1.printStackTrace()
            showToast(it1.message)
        })
    }

    var callBack: Recod.CallBack<String>? = null
}
