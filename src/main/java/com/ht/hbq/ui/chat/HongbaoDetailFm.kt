/*
 * Shows a red-packet detail page: the sender's avatar and nickname, the bonus amount, the current
 * balance, and a list of claim rows. The factory `one` stores the bonus and message bean before
 * the fragment is shown. initUI binds the views and the RecyclerView adapter to adapterData, and
 * initData fills that list from the bonus and DataRepository's user list. initData reads coin,
 * which initUI sets from the bonus, so the rows show the bonus only if initUI has already run. The
 * close button, the two action buttons, the back key and close() all clear the activity intent's
 * "from" extra, and every path except the back key ends in close().
 */
package com.ht.hbq.ui.chat

import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fennolio.adupload.CpmCloseEvent
import com.pelvonia.base.ui.Navigatable
import com.pelvonia.base.ui.OneFragment
import com.bumptech.glide.Glide
import com.ht.hbq.DataRepository
import com.ht.hbq.R
import com.ht.hbq.bean.ChatMsgBean
import com.ht.hbq.event.HBDetailCloseEvent
import com.ht.hbq.resp.RedBonus
import com.ht.hbq.ui.cash.TixianFm
import com.jiayou.ad.chaping.ChapingManager
import com.jy.common.ext.gone
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.visible
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.tchbq.ui.fm.RenQiFragment
import com.jy.tchbq.utils.PublicUtils
import com.jy.utils.cache.SpManager
import com.jy.utils.um.Report
import com.jy.utils.utils.LogUtils

import java.text.SimpleDateFormat

import kotlin.random.Random

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HongbaoDetailFm : OneFragment() {

    /**
     * Invoked from close() and on back-key release; while it is null, nobody is notified.
     */
    var mCallBack: CallBack? = null

    //红包信息
    private var mRedBonus: RedBonus? = null
    private var chatMsgBean: ChatMsgBean? = null

    //金币数
    private var coin = 0

    //适配器数据
    private val adapterData = arrayListOf<ItemList>()

    companion object {
        // Sets the fields on the new instance before it is attached, so initUI and initData can
        // read them.
        fun one(bean: RedBonus, chatMsgBean: ChatMsgBean?): HongbaoDetailFm {
            //上一个页面传递过来的消息体
            return HongbaoDetailFm().apply {

                //上面页面传递过来的bean
                mRedBonus = bean
                this.chatMsgBean = chatMsgBean
            }
        }
    }

    override fun initUI(view: View) {
        // Paired with the unregister in onDestroyView, so registration lasts only as long as the
        // view.
        EventBus.getDefault().register(this)
        ChapingManager.showChaping(mActivity)
        EventBus.getDefault().post(CpmCloseEvent())
        requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_close).noDoubleClick {
            mActivity.intent.putExtra("from", "")
            close()
        }
        requireView().findViewById<ImageView>(com.jy.tchbq.R.id.iv_add).noDoubleClick {
            Report.onEvent("hbhbye", "红包_增加红包余额")
            mActivity.intent.putExtra("from", "")
            // The target page is opened before this one closes itself.
            open(RenQiFragment())
            close()
        }
        requireView().findViewById<ImageView>(com.jy.tchbq.R.id.iv_cash).noDoubleClick {
            Report.onEvent("hbtx", "红包_前往提现")
            mActivity.intent.putExtra("from", "")
            open(TixianFm.one())
            close()
        }

        //设置用户的头像和昵称
        chatMsgBean?.let {
            if (it.head.contains("http")) {
                Glide.with(mFragment).load(it.head).into(requireView().findViewById(com.jy.tchbq.R.id.iv_avatar))
            } else {
                Glide.with(mFragment).load("file:///android_asset/picture/" + it.head + ".png")
                        .into(requireView().findViewById(com.jy.tchbq.R.id.iv_avatar))
            }
            requireView().findViewById<TextView>(com.jy.tchbq.R.id.tv_nickname).text = it.nickname.toString()
        }

        //设置金币数和兑换比例
        mRedBonus?.let {
            requireView().findViewById<TextView>(com.jy.tchbq.R.id.tv_coin).text = it.bonus.toString()
            //兑换比例
            val money = PublicUtils.formatFloat(
                    DataRepository.instance().money)
            val coin = DataRepository.instance().coin
            // The balance line uses the repository's totals rather than this bonus, e.g. coin 500
            // with money 0.5 gives "当前余额500红包券≈0.5元" if formatFloat returns "0.5".
            requireView().findViewById<TextView>(com.jy.tchbq.R.id.tv_duihuan).text = "当前余额${coin}红包券≈${money}元"
            // Kept so initData can use the bonus amount for the list rows.
            this.coin = it.bonus
        }
        //适配金币列表
        requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv).vertical().bindData(adapterData, R.layout.hbq_rv_hongbao_detail) { holder, bean, pos ->
            holder.setText(R.id.tv_nickname, bean.nickname)
            holder.setText(R.id.tv_time, bean.time)
            holder.setText(R.id.tv_coin, bean.coin)
            val iv_avatar = holder.getView(R.id.iv_avatar) as ImageView
            Glide.with(holder.getConvertView()).load(bean.head).into(iv_avatar)
            val line: View = holder.getView(R.id.line)
            // Only the last row hides its divider.
            if (pos == adapterData.size - 1) {
                line.gone()
            } else {
                line.visible()
            }
        }
        view.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                LogUtils.showLog("TAGXX", "keyCode---->> " + (keyCode == KeyEvent.KEYCODE_BACK))
                // Acts only on ACTION_UP, so one press notifies the callback once; returning false
                // lets the key event continue to other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                    mActivity.intent.putExtra("from", "")
                    mCallBack?.back()
                }
                return false
            }

        })
    }

    override fun close(): Navigatable {
        LogUtils.showLog("TAGXX", "----->>>close")
        // The callback runs before the extra is cleared and before the base close.
        mCallBack?.back()
        mActivity.intent?.putExtra("from", "")
        LogUtils.showLog("TAGXX", "----->>>close2")
        return super.close()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hbClose(event: HBDetailCloseEvent) {
        isCurrent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception raised while clearing the extra is ignored, so destruction always
        // completes.
        try {
            mActivity.intent.putExtra("from", "")
        } catch (e: Exception) {
        }

    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onClose(): Navigatable {
        return super.onClose()
    }

    override fun initData() {
        //初始化内容
        val userList = DataRepository.instance().userList
        if (userList.isNotEmpty()) {
            // Adds 3 to 5 rows for other users after the user's own row.
            var i = 3 + Random.nextInt(3)
            // The user's own row gets the current time, and each later row steps back from it.
            var time = System.currentTimeMillis()

            //开始填充自己抢的红包
            adapterData.add(ItemList(SpManager.getString("nickname", ""),
                    SpManager.getString("avatar", ""),
                    coin.toString(),
                    SimpleDateFormat("HH:mm:ss").format(time)))

            //用来存储随机位置的集合
            val randomIndex = hashSetOf<Int>()
            while (i > 0) {
                //随机一个位置，重复时最多重试5次
                var index = Random.nextInt(userList.size)
                var count = 0
                // Retries a repeated index at most 5 times and then accepts it anyway. With only 2
                // users and 5 rows, duplicates are therefore certain, but the loop still ends.
                while (randomIndex.contains(index) && count < 5) {
                    index = Random.nextInt(userList.size)
                    count++
                }
                randomIndex.add(index)

                val user = userList[index]
                // rate is between 0.20 and 0.49. For coin 100 and a rate of 0.35, the row shows 35
                // + 100 = 135.
                val rate: Float = (20 + Random.nextInt(30)) / 100f
                val gapSeconds = Random.nextInt(5) + 1
                // Each row is 1 to 5 seconds earlier than the previous one, so the times descend
                // down the list.
                time -= gapSeconds * 1000L
                i--
                //填充其他人抢的红包

                adapterData.add(ItemList(user.nickname,
                        user.avatar,
                        ((coin * rate).toInt() + coin).toString(),
                        SimpleDateFormat("HH:mm:ss").format(time)))
            }
        }
    }

    /**
     * One list row. coin and time are already formatted strings, so the adapter sets them as they
     * are.
     */
    class ItemList(
            val nickname: String, // 昵称
            val head: String, // 头像
            val coin: String, // 金币数
            val time: String // 时间
    )

    /**
     * A single-method interface, so a lambda can be assigned to mCallBack.
     */
    fun interface CallBack {
        fun back()
    }

    override fun layoutId(): Int {
        return R.layout.hbq_dialog_hongbao_detail
    }

    override fun viewId(): Int {
        return R.id.hbq_dialog_hongbao_detail
    }
}
