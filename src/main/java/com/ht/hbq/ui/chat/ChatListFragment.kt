/*
 * Shows a chat list with three fixed rows (family group, city group, system messages), a banner
 * and a money label, all fed from the DataRepository singleton. initData requests the packet
 * config and, when it returns, refreshes the money and banner and handles a launch that carried a
 * "from" extra. While the fragment is current it is registered as a message callback, so incoming
 * messages rewrite the city row's preview; the registration is removed when the view is destroyed.
 * onResumeCurrent and onPauseCurrent share isCanRequest, so the delayed automatic red-pack dialog
 * only appears if no pause happened in between. Row taps go through openChat, which opens some
 * chat screens only when the repository already holds data.
 */
package com.ht.hbq.ui.chat

import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fennolio.adupload.ADXTool
import com.fennolio.adupload.XReceiver
import com.fennolio.yy.Report
import com.pelvonia.base.ui.OneFragment
import com.bumptech.glide.Glide
import com.ht.hbq.DataRepository
import com.ht.hbq.R
import com.ht.hbq.bean.ChatMsgBean
import com.ht.hbq.event.RefreshEvent
import com.ht.hbq.resp.RedBonus
import com.ht.hbq.ui.cash.TixianFm
import com.jy.common.ext.http
import com.jy.common.ext.gone
import com.jy.common.ext.visible
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.tchbq.App
import com.jy.tchbq.ui.fm.RenQiFragment
import com.jy.tchbq.utils.GuidViewTool
import com.jy.tchbq.utils.PublicUtils
import com.jy.utils.cache.SpManager
import com.jy.utils.utils.UI
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.entity.LocalImageInfo

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.android.synthetic.main.main_chat.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatListFragment : OneFragment() ,DataRepository.IMessage{
   /**
    * Row order is fixed: the binder, openChat and receiveMessage all use positions 0, 1 and 2
    * directly, with index 1 being the city group. The city name is read once, when the fragment is
    * built; with the empty default the row shows only the suffix.
    */
   private val adapterData = arrayListOf(
       ItemList(R.drawable.hbq_avatar_family, "我的家族群", "群内最新消息"),
       ItemList(R.drawable.hbq_avatar_city, "${SpManager.getString("cityName", "")}同城群", "欢迎来到红包群"),
       ItemList(R.drawable.hbq_ltq_xtxx_1, "系统消息", "欢迎来到红包群"))
    /**
     * The first resume leaves the adapter alone. Later resumes rebind every row so that unread
     * counts and previews are redrawn from current data.
     */
    private var isFirstEnter = true
   /**
    * Set to false by onPauseCurrent and read 800 ms after a resume. The delayed task puts it back
    * to true after reading it, so a pause suppresses only the one pending dialog.
    */
   var isCanRequest: AtomicBoolean=AtomicBoolean(true)
    /**
     * msg holds HTML markup that the binder renders with Html.fromHtml. It is var so
     * receiveMessage can replace it in place.
     */
    class ItemList(val avatarRes: Int, val name: String, var msg: String, var msgType: Int = 0);

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onResumeCurrent, so the repository stops calling into a
        // fragment whose views are gone.
        DataRepository.instance().unRegisterMsgCallBack(this)
    }

    /**
     * Runs on the main thread because refreshData touches views. This file itself posts a
     * RefreshEvent after crediting a bonus in dealWithClickNotice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        refreshData();
    }


    override fun onResumeCurrent() {
        super.onResumeCurrent()
        DataRepository.instance().registerMsgCallBack(this)
        if (!isFirstEnter) {
            rv.adapter?.notifyDataSetChanged()
        }
        isFirstEnter = false
        try {
            tv_money?.text = DataRepository.instance().moneyStr
        } catch (e: Exception) {
            e.printStackTrace()
        }

        showComDialog();
    }
    //冷户弹窗，用户数量打点统计
    private fun showComDialog() {
        // A null or empty extra means an ordinary launch. Anything else means the screen was
        // opened from another entry point.
        val from = mActivity.intent.getStringExtra("from")
        if (TextUtils.isEmpty(from)) {
            Report.onEvent(
                "cpmtccf",
                "非用户主动点击icon时，在触发cpm弹窗场景下，自动弹出弹窗，统计自动弹窗的数据"
            )
            // Example: resume at 0 ms and pause at 500 ms clears the flag, so at 800 ms no dialog
            // is shown and the flag returns to true for the next resume.
            Handler(Looper.getMainLooper()).postDelayed({
                if(isCanRequest.get()){
                    ADXTool.showRedPack(mActivity) { }
                }
                isCanRequest.set(true)
            }, 800)
        } else {
            // from is non-empty here, so the non-null assertion cannot throw.
            if (from!!.contains(XReceiver::class.java.simpleName)) {
                Report.onEvent("notice_click",
                    "非用户主动点击icon时，在触发cpm弹窗场景下，自动弹出弹窗，统计自动弹窗的数据")
            } else {
                Report.onEvent("dialog_click",
                    "非用户主动点击icon时，在触发cpm弹窗场景下，自动弹出弹窗，统计自动弹窗的数据")
            }
        }
    }

    override fun onPauseCurrent() {
        super.onPauseCurrent()
        isCanRequest.set(false)
    }

    private val bannerList = ArrayList<LocalImageInfo>()
    private fun refreshBanner() {
        try {
            // The list is cleared first so repeated refreshData calls do not stack duplicate
            // images.
            bannerList.clear()
            // Both branches put hbq_ltq_tsg_2 at index 0, so position 0 always opens withdrawal in
            // the click listener below.
            if(PublicUtils.isOushu()){
                bannerList.add(LocalImageInfo(R.drawable.hbq_ltq_tsg_2))
            }else{
                bannerList.add(LocalImageInfo(R.drawable.hbq_ltq_tsg_2))
                bannerList.add(LocalImageInfo(R.drawable.hbq_ltq_tsg_1))
            }
            xbanner.setBannerData(bannerList)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    override fun initUI(view: View) {
        // The banner height keeps a 364:1080 ratio to the screen width. For example, a 720 px wide
        // screen gives 720*364/1080 = 242 px after integer division.
        xbanner.layoutParams.height = (UI.getScreenWidth()  * 364) / 1080
        refreshBanner()
        xbanner.loadImage { banner, model, view, position ->
            try {
                if (view is ImageView){
                    // The image is picked by position from the shared bannerList, whose xBannerUrl
                    // field holds a drawable resource id.
                    view.setImageResource(bannerList[position].xBannerUrl)
                }
            } catch (e: Exception) {
            }
        }
        // Position 0 opens withdrawal. Any other position opens RenQiFragment.
        xbanner.setOnItemClickListener { banner, model, view, position ->
            if (position == 0) {
                com.jy.utils.um.Report.onEvent("syclicktxbr", "首页_点击提现banner")
                open(TixianFm.one())
            } else {
                com.jy.utils.um.Report.onEvent("syclickhybr", "首页_点击好运值banner")
                open(RenQiFragment())
            }
        }
        iv_tixian.noDoubleClick {
            open(TixianFm.one())
        }
        // Views are recycled, so the red-packet icon and the unread badge are hidden first and
        // then re-shown only for their own rows.
        bindData(rv.vertical(), adapterData, R.layout.rv_main_chat) { holder, bean, position ->
            val iv_avatar = holder.getView<ImageView>(R.id.iv_avatar)
            val iv_hb = holder.getView<ImageView>(R.id.iv_hb)
            val tv_num = holder.getView<TextView>(R.id.tv_num)
            val tv_name = holder.getView<TextView>(R.id.tv_name)
            val tv_msg = holder.getView<TextView>(R.id.tv_msg)
            Glide.with(holder.convertView).load(bean.avatarRes).into(iv_avatar)
            tv_name.text = "${bean.name}"
            tv_msg.text = Html.fromHtml(bean.msg)
            iv_hb.gone()
            tv_num.gone()
            when (position) {
                0 -> {
                    iv_hb.visible()
                }
                1 -> {
                    // The unread count is read live at bind time and shown only when it is above
                    // zero. notifyDataSetChanged on resume or notifyItemChanged(1) redraws it.
                    DataRepository.instance().unReadMsgNum.also {
                        if (it > 0) {
                            tv_num.visible()
                            tv_num.text = "$it"
                        }
                    }
                }
            }
            holder.convertView.noDoubleClick {
                openChat(position)
            }
            //放到最后
            if (position == 1 && GuidViewTool.getInstance().showStep1()) {
                // The 300 ms delay lets the row finish laying out before the guide is anchored to
                // it. The guide is only shown while showStep1 returns true.
                holder.convertView.postDelayed(Runnable {
                    GuidViewTool.getInstance()
                        .showGuide2(holder.convertView, holder.convertView, mActivity, 1)
                }, 300)
            }
        }
    }

    fun openChat(position: Int) {
        val dataRepository = DataRepository.instance()
        when (position) {
            0 -> {
                com.jy.utils.um.Report.onEvent("syclickjz", "首页_点击家族群")
                // The family chat opens only when this call returns a non-empty list. Otherwise
                // the tap only reports the event.
                if (dataRepository.getFaimlyMsg(true)
                        .isNotEmpty()
                ) {
                    open(ChatFamilyFm.one())
                }
            }
            1 -> {
                com.jy.utils.um.Report.onEvent("syclickjzq", "首页_点击同城群")
                // If no users or no messages have been loaded, the tap reloads the config and
                // refreshes instead of opening the chat, so the user has to tap again.
                if (dataRepository.userList.isNullOrEmpty()) {
                    //没有拉取过数据，重新拉取
                    dataRepository.requestPacketConfig {
                        refreshData()
                    }
                } else {
                    if(dataRepository.msgList.isEmpty() ){
                        //无聊天数据无数据，重新请求
                        dataRepository.requestPacketConfig{
                            refreshData()
                        }
                    }else{
                        open(ChatCityFm.one())
                    }

                }
            }
            2 -> {
                com.jy.utils.um.Report.onEvent("syclickxt", "首页_点击系统消息")
                open(ChatNoticeFm.one())

            }
        }
    }

    override fun initData() {
        //重新请求分包
        DataRepository.instance().requestPacketConfig() {
            refreshData()
            dealWithClickNotice()
        }
    }

    //从消息中心带过来的数据
    private fun dealWithClickNotice() {
        val from = mActivity.intent.getStringExtra("from")
        Log.e("TAGXX", "${from}____form")
        if (!TextUtils.isEmpty(from)) {
            http({ App.api.getActiveRedPacket() }, {
                if (it.success()) {
                    // With a zero bonus, the extra is overwritten with an empty string. That sends
                    // the next onResumeCurrent down the automatic dialog branch, and the red-pack
                    // dialog is shown right away.
                    if(it.data.red_bonus.bonus==0){
                        mActivity.getIntent().putExtra("from","");
                        Report.onEvent(
                            "cpmtccf",
                            "非用户主动点击icon时，在触发cpm弹窗场景下，自动弹出弹窗，统计自动弹窗的数据"
                        )
                        ADXTool.showRedPack(mActivity) { }
                        return@http
                    }
                    // The balance is credited before the RefreshEvent is posted, so refresh reads
                    // the new moneyStr.
                    DataRepository.instance().addRewardNum(
                        it.data.red_bonus.bonus_balance.toFloat(),
                        it.data.red_bonus.bonus
                    )
                    EventBus.getDefault().post(RefreshEvent())
                    (HongbaoDetailFm.one(
                        RedBonus(it.data.red_bonus.bonus,it.data.red_bonus.bonus_balance.toFloat(),0), null)
                        .also {
                            it.mCallBack = HongbaoDetailFm.CallBack {

                            }
                        }).run {
                        // Qualified with this@ChatListFragment because inside run, this refers to
                        // the HongbaoDetailFm being opened.
                        this@ChatListFragment.open(this)
                    }
                } else {
                    // On an unsuccessful response or a request error, the extra is cleared so
                    // later resumes are treated as ordinary launches.
                    mActivity.getIntent().putExtra("from","");
                }
            }, {
                mActivity.getIntent().putExtra("from","");
                it.printStackTrace()
            })
        }
    }

    private fun refreshMoney() {
        try {
            tv_money?.text = DataRepository.instance().moneyStr
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shared by the RefreshEvent handler, initData and the city row's reload path. It redraws both
     * the money label and the banner.
     */
    private fun refreshData() {
        try {
            tv_money?.text = DataRepository.instance().moneyStr
            refreshBanner()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun receiveMessage(msgType: Int, chatMsgBean: ChatMsgBean) {
        try {
            // Only the city row, index 1, is updated. Type 4 shows a red-packet tag in place of
            // the message text, and the nickname is inserted into the HTML as is.
            if (adapterData.size > 1) {
                val items = adapterData[1]
                if(msgType==4){
                    items.msg = "<font color='#FF0000'>[有人@我]</font> ${chatMsgBean.nickname}:<font color='#FF0000'>[红包]</font>"
                }else{
                    items.msg =
                        "<font color='#FF0000'>[有人@我]</font> ${chatMsgBean.nickname}:${chatMsgBean.msg}"
                }
                rv.adapter?.notifyItemChanged(1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Returns true. The refresh handler above relies on this fragment being registered with
     * EventBus.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }
    override fun viewId(): Int {
        return R.id.ll_chat_list
    }

    override fun layoutId(): Int {
        return R.layout.main_chat
    }


}
