/*
 * Shows a chat screen as a RecyclerView of ChatMsgBean rows: LeftItem draws incoming rows (text,
 * image, red packet, claimed packet, help task) and RightItem draws the user's own rows (types 2
 * and 3). Tapping a packet row goes through a dialog into play, which starts a rewarded AdVideo;
 * its close callback calls requestVideoReward, and a successful reply marks the row claimed, adds
 * the reward, refreshes the balance and opens HongbaoDetailFm. mAdVideo and isClickVideo are
 * shared by play, the callback classes and the reward request, so play resets them before each
 * video. chat_type, set through one before the fragment is shown, picks avatar sources, task
 * wording, the task tap action and whether the input box can send.
 */
package com.ht.hbq.ui.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.base.ext.httpLoading
import com.pelvonia.base.ui.OneFragment
import com.bumptech.glide.Glide
import com.ht.hbq.DataRepository
import com.ht.hbq.R
import com.ht.hbq.bean.ChatMsgBean
import com.ht.hbq.dialog.TipsDialog
import com.ht.hbq.event.ChangeMainTabEvent
import com.ht.hbq.resp.RedPacketResp
import com.ht.hbq.ui.cash.TixianFm
import com.jiayou.ad.video.AdVideo
import com.jiayou.ad.video.Call
import com.jy.common.Tools
import com.jy.common.ext.gone
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.rv.ItemDelegate
import com.jy.common.ext.rv.ViewHolder
import com.jy.common.ext.rv.multiTypes
import com.jy.common.ext.rv.vertical
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.tchbq.App
import com.jy.tchbq.dialog.hbq.HongbaoDialog
import com.jy.tchbq.ui.fm.DatiFragment
import com.jy.tchbq.utils.GuidViewTool
import com.jy.utils.bean.RespJson
import com.jy.utils.cache.SpManager
import com.jy.utils.utils.LogUtils
import com.jy.utils.utils.UI
import com.fennolio.adupload.ADXTool
import com.fennolio.yy.Report

import org.greenrobot.eventbus.EventBus

open class ChatFragment : OneFragment() {

    companion object {
        const val TAG= "---ChatFragment---"
        /**
         * 首页 聊天
         */
        const val chat_0: Int = 0
        /**
         * 朋友圈 聊天
         */
        const val chat_1: Int = 1
        /**
         * 微信2 聊天
         */
        const val chat_2: Int = 2

        /**
         *  聊天
         */
        fun one(chatType: Int) = ChatFragment().apply {
            // chat_type is set on the new instance before it is attached, so initUI and the
            // delegates built there read the chosen value.
            this.chat_type=chatType
        }
    }

    /**
     * Expected to be chat_0, chat_1 or chat_2; an instance made without one keeps chat_0.
     */
    protected var chat_type=0
    /**
     * Handed to multiTypes in initUI; rows added here only appear after a notify call, as
     * refreshRv and the send button do.
     */
    val adapterData= ArrayList<ChatMsgBean>()

    /**
     * 刷新列表
     */
    fun refreshRv() {
        // Redraws every row, then lets scrollToBottom decide whether to follow the newest one;
        // requireView throws when no view exists, which the catch absorbs.
        try {
            val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
            rv.adapter?.notifyDataSetChanged()
            scrollToBottom()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun rv(): RecyclerView {
        return requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
    }

    fun scrollToBottom(){
        try {
            val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)?:return
            // The cast throws if the layout manager is not a LinearLayoutManager, and the catch
            // absorbs that as well.
            val lastVisibleItemPosition = (rv.layoutManager as LinearLayoutManager)
                .findLastVisibleItemPosition()
            // Follows new messages only when the reader is already near the end: with 20 rows, a
            // last visible position of 16 or more scrolls, while 10 leaves the reader where they
            // are.
            if (lastVisibleItemPosition>=adapterData.size-4){
                // The 100 ms delay lets the layout pass after notifyDataSetChanged run before
                // smooth-scrolling to the last index.
                UI.runOnUIThread(Runnable {
                        rv.smoothScrollToPosition(adapterData.size - 1)
                }, 100)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResumeCurrent() {
        super.onResumeCurrent()
        // The balance is re-read each time this fragment becomes current, so a change made on
        // another screen shows here.
        refreshMoney()
    }

    /**
     * Binds every row whose msgType is neither 2 nor 3; clickVideoBlock is the fragment's handler
     * for taps on packet (4) and task (5) rows.
     */
    class LeftItem(
        private val activity: Activity,
        private val chatType: Int,
        private val clickVideoBlock: (bean: ChatMsgBean, position: Int) -> Unit
    ) : ItemDelegate<ChatMsgBean> {
        //左边的item
        override val layoutId: Int = R.layout.rv_chat_left

        @SuppressLint("SetTextI18n")
        override fun bind(holder: ViewHolder, bean: ChatMsgBean, position: Int) {
            val iv_avatar = holder.getView<ImageView>(R.id.iv_avatar)
            val tv_nickname = holder.getView<TextView>(R.id.tv_nickname)
            val tv_msg = holder.getView<TextView>(R.id.tv_msg)
            val iv_img = holder.getView<ImageView>(R.id.iv_img)

            val iv_hongbao_yilingqu =
                holder.getView<ImageView>(R.id.iv_hongbao_yilingqu)
            val fl_hongbao = holder.getView<FrameLayout>(R.id.fl_hongbao)//红包 box
            val tv_hb_hint = holder.getView<TextView>(R.id.tv_hb_hint)//红包 提示
            val fl_type_5 = holder.getView<View>(R.id.fl_type_5)//红包提示 box
            val iv_task_avatar = holder.getView<ImageView>(R.id.iv_task_avatar)
            val tv_task_title = holder.getView<TextView>(R.id.tv_task_title)

            // Rows are recycled, so every optional part is hidden first and only the part for this
            // msgType is shown again; without this a recycled packet row would keep its packet box
            // under a text message.
            tv_msg.gone()
            iv_img.gone()
            iv_hongbao_yilingqu.gone()
            fl_hongbao.gone()
            fl_type_5.gone()
            var str: String? = ""
            str = if (chatType == ChatFragment.chat_1) bean.head
            else {
                "file:///android_asset/picture/" + bean.head + ".png"
            }
            Glide.with(holder.convertView).load(str).into(iv_avatar)
            tv_nickname.text = bean.nickname

            // A msgType with no branch here shows only the avatar and nickname.
            when (bean.msgType) {
                //文本
                0 -> {
                    tv_msg.text = bean.msg.toString()
                    tv_msg.visible()
                }

                //图片
                1 -> {
                    // Caps the picture at 230 dp each way, converted to pixels for the screen
                    // density.
                    iv_img.maxWidth = UI.dip2px(230)
                    iv_img.maxHeight = UI.dip2px(230)
                    Glide.with(holder.convertView).load("file:///android_asset/picture/" + bean.msg + ".png")
                        .into(iv_img)
                    iv_img.visible()
                }

                //红包
                4 -> {
                    // Shows the bean's moneyNum as the total already withdrawn.
                    tv_hb_hint.text = "我已累计提现" + bean.moneyNum + "元，你也快来试试吧"
                    fl_hongbao.visible()
                    fl_hongbao.noDoubleClick {
                        // The new user's tap on the guide's red packet ends the guide and starts the messages.
                        if (App.isNewUser()) DataRepository.instance().guidOverStartTimer()
                        clickVideoBlock(bean, position)
                    }
                    // The second guide step is anchored only to a packet in the first row, and
                    // posted 300 ms later so fl_hongbao has been laid out when the guide reads its
                    // position.
                    if (position == 0 && GuidViewTool.getInstance().showStep2()) {
                        holder.convertView.postDelayed(Runnable {
                            GuidViewTool.getInstance().showGuide2(
                                fl_hongbao,
                                fl_hongbao,
                                activity,
                                2
                            )
                        }, 300)
                    }
                }

                // Set by requestVideoReward after a successful claim; only the claimed image is
                // shown and no click handler is attached, so the packet cannot be tapped again.
                1004 -> {
                    iv_hongbao_yilingqu.visible()
                }

                // Help task row; the whole box calls clickVideoBlock, and what happens then
                // depends on chat_type in initUI.
                5 -> {
                    //我要救助 点红包
                    fl_type_5.visible()
                    // 头像
                    if (chatType == ChatFragment.chat_1) {
                        Glide.with(holder.convertView).load(bean.head).into(iv_task_avatar)
                    } else {
                        val str = "file:///android_asset/picture/" + bean.head + ".png"
                        Glide.with(holder.convertView).load(str).into(iv_task_avatar)
                    }
                    // Every type other than chat_0 gets the "share" wording.
                    if (chatType == ChatFragment.chat_0) {
                        tv_task_title.text = "来自玩家" + bean.nickname + "的救助"
                        holder.setText(R.id.tv_type_5_title, "主线任务")
                        holder.setText(R.id.tv_type_5_hint, "红包任务")
                    } else {
                        tv_task_title.text = "来自玩家" + bean.nickname + "的分享"
                        holder.setText(R.id.tv_type_5_title, "玩转盘，不用看视频，领红包")
                        holder.setText(R.id.tv_type_5_hint, "玩转盘赢红包")
                    }
                    fl_type_5.noDoubleClick {
                        clickVideoBlock(bean, position)
                    }

                }
            }

        }

        //样式类型
        override fun isThisType(item: ChatMsgBean, position: Int) =
            item.msgType != 2 && item.msgType != 3


    }

    //右边的item
    class RightItem(private val mActivity: Activity) : ItemDelegate<ChatMsgBean> {
        override val layoutId: Int = R.layout.rv_chat_right

        @SuppressLint("SetTextI18n")
        override fun bind(holder: ViewHolder, bean: ChatMsgBean, position: Int) {
            // Rows are recycled, so text and image are hidden before the one for this msgType is
            // shown.
            val iv_avatar = holder.getView<ImageView>(R.id.iv_avatar)
            val tv_msg = holder.getView<TextView>(R.id.tv_msg)
            val iv_img = holder.getView<ImageView>(R.id.iv_img)
            // The avatar comes from the saved "avatar" preference, not from the bean, so every own
            // message shows the current avatar.
            Glide.with(holder.convertView).load(SpManager.getString("avatar", "")).into(iv_avatar)
            tv_msg.gone()
            iv_img.gone()
            when (bean.msgType) {
                //文本
                2 -> {
                    tv_msg.text = bean.msg
                    tv_msg.visible()
                }
                //图片
                3 -> {
                    iv_img.maxWidth = UI.dip2px(230)
                    iv_img.maxHeight = UI.dip2px(230)
                    Glide.with(holder.convertView).load("file:///android_asset/picture/" + bean.msg + ".png")
                        .into(iv_img)
                    // maxWidth and maxHeight only take effect on an ImageView when
                    // adjustViewBounds is true; it also keeps the picture's aspect ratio.
                    iv_img.adjustViewBounds=true
                    iv_img.visible()
                }
            }
        }

        /**
         * The opposite of LeftItem.isThisType, so every msgType goes to exactly one of the two
         * delegates.
         */
        override fun isThisType(item: ChatMsgBean, position: Int) =
            item.msgType == 2 || item.msgType == 3


    }


    //返回
    private class PlayClickedLoading(private val fragment: ChatFragment) : Call {
        /**
         * Registered by play as the AdVideo activity-finish callback; it hides the loading shown
         * in play.
         */
        override fun back() {
            fragment.hideLoading()
            // Once this callback fires, this video's reward request sends type "click" instead of
            // "see_video"; play resets it.
            fragment.isClickVideo = true
        }
    }

    /**
     * Registered as the exposure callback; it only hides the loading.
     */
    private class PlayCloseLoading(private val fragment: ChatFragment) : Call {
        override fun back() {
            fragment.hideLoading()
        }
    }

    /**
     * Registered as the error callback; it hides the loading and sends no reward request.
     */
    private class PlayCloseLoadingOnly(private val fragment: ChatFragment) : Call {
        override fun back() {
            fragment.hideLoading()
        }
    }


    private class PlayRequestReward(
        private val fragment: ChatFragment,
        private val chatMsgBean:  ChatMsgBean,
        private val position: Int
    ) : Call {
        /**
         * Close callback: reads curAdId when the video closes, falls back to "-1" if mAdVideo is
         * null, and passes whatever isClickVideo holds at that moment.
         */
        override fun back() {
            fragment.hideLoading()
            //发请求领取红包
            fragment.requestVideoReward(fragment.mAdVideo?.curAdId ?: "-1", fragment.isClickVideo,chatMsgBean, position)
        }
    }
    /**
     * Replaced on every play; PlayRequestReward reads its ad id.
     */
    internal var mAdVideo: AdVideo? = null
    /**
     * False for a watched video and true once PlayClickedLoading has run; requestVideoReward turns
     * it into the request type.
     */
    internal var isClickVideo = false

    /**
     *  请求红包奖励
     */
    internal fun play(
        chatMsgBean:  ChatMsgBean,
        position: Int
    ) {
        // Loading is shown before the video is built; every registered callback hides it again.
        showLoading()
        // Reset so a click from the previous video does not carry over to this one.
        isClickVideo = false
        mAdVideo = AdVideo(mActivity, "shipin-hongbao", false).setActivityFinishCallback(PlayClickedLoading(this))
            .setExposureCall(PlayCloseLoading(this)).setErrorCallback(PlayCloseLoadingOnly(this))
            .setCloseCallback(PlayRequestReward(this, chatMsgBean, position))
        mAdVideo?.playVideo()
    }


    /**
     * 点击红包 要去领取红包
     */
    internal fun requestVideoReward(
        adId: String,
        isClick: Boolean,
        chatMsgBean:  ChatMsgBean,
        position: Int
    ) {
        // Example: isClick false sends "see_video", true sends "click".
        val type = if (isClick) "click" else "see_video"
        // The second function handles any server reply, checking success and code; the last lambda
        // gets a thrown error.
        httpLoading({ App.api.getRedPacket(adId,type,"receive_red") }, fun(it: RespJson<RedPacketResp>) {
            if (it.success()) {
                // 观看视频次数
                val watchVideoNum = SpManager.getInt("watchVideoNum", 0)
                SpManager.save("watchVideoNum",watchVideoNum + 1)

                val bonusResult = it.data
                val redBonus = bonusResult.redBonus
                if (redBonus != null) {
                    // A surplus_red of 0 blocks further packet claims; the flag is saved under a
                    // key built from Tools.today(), so each day has its own entry.
                    App.isCanLingqu = redBonus.surplus_red != 0
                    SpManager.save(Tools.today() + "_lingqu", App.isCanLingqu)

                    //标记为已领取
                    try {
                        // Mark the message as claimed (1004) and persist it by id before
                        // notifyItemChanged, so the rebind shows the claimed image instead of the
                        // clickable packet. requireView throws if the response arrives after the
                        // view is gone, hence the catch.
                        chatMsgBean.msgType=1004
                        chatMsgBean.update(chatMsgBean.id.toLong())
                        val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
                        rv.adapter?.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Adds the reward before refreshMoney reads moneyStr, so the label shows the
                    // new balance.
                    DataRepository.instance().addRewardNum(redBonus.bonusBalance,redBonus.bonus)
                    val cfg = DataRepository.instance().mPacketConfigResp
                    // bank_data is replaced only when a config is loaded and the reply carries
                    // bankInfo; otherwise the old value stays.
                    if (cfg != null && bonusResult.bankInfo != null) {
                        cfg.bank_data = bonusResult.bankInfo
                    }
                    // 更新余额
                    refreshMoney()
                    // When the detail screen calls back, the withdrawal guide points at fl_money
                    // if that step is due; otherwise an event is reported and the ADXTool red-pack
                    // popup is shown, with its result ignored.
                    val fm = HongbaoDetailFm.one(redBonus,chatMsgBean)
                    fm.mCallBack = object : HongbaoDetailFm.CallBack {
                        override fun back() {
                            if (GuidViewTool.getInstance().showStepTixian()) {
                                GuidViewTool.getInstance().showGuide2(
                                    requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_money),
                                    requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_money),
                                    mActivity,
                                    100
                                )
                            } else {
                                Report.onEvent("cpmtccf", "非用户主动点击icon时，在触发cpm弹窗场景下，自动弹出弹窗，统计自动弹窗的数据")
                                ADXTool.showRedPack(mActivity,object : ADXTool.RedPackCallBack {
                                    override fun callBack(result: Boolean) {
                                    }
                                })
                            }
                        }
                    }
                    // open is only called while attached, since the reply can arrive after the
                    // user has left this screen.
                    if (isAdded) open(fm)

                }
            } else if (it.code == 251) {
                // Code 251 is treated as the daily limit: claims are blocked for today, as with a
                // zero surplus_red, and confirming the dialog switches the main tab to 1 and
                // closes this chat.
                App.isCanLingqu = false
                SpManager.save(Tools.today() + "_lingqu", false)
                Tools.showCommonDialog(
                    mActivity, TipsDialog(mActivity,"今日观看视频次数已达上限~可前往转盘页面，不用看视频，免费领取奖励哦") {
                        if (it) {
                            EventBus.getDefault().post(ChangeMainTabEvent(1))
                            close()
                        }
                    })
            } else {
                // Any other failure shows the server's message.
                showToast(it.message)
            }
        }, {
            // Errors thrown by the request are logged and their message is shown.
            it.printStackTrace()
            showToast(it.message)
        })
    }

    //刷新余额
    internal fun refreshMoney() {
        // Shows DataRepository's balance string; the catch covers calls made while no view exists,
        // such as a reply arriving after the view is gone.
        try {
            with(requireView()) {
                findViewById<TextView>(com.jy.tchbq.R.id.tv_money)?.apply {
                    text = DataRepository.instance().moneyStr
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun layoutId(): Int =
        R.layout.fm_chat

    override fun viewId(): Int = R.id.ll_root

    override fun initUI(view: View) {
        // Back closes this chat.
        requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_back).noDoubleClick {
            close()
        }
        // The balance box opens the withdrawal screen.
        requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_money).noDoubleClick {
            open(TixianFm.one())
        }
        //adapter
        val list:List<ItemDelegate<ChatMsgBean>> = arrayListOf(
            LeftItem(mActivity,chat_type) { bean, position ->
                when(bean.msgType) {
                    // Packet tap: if claims are left, HongbaoDialog starts play through its
                    // callback; otherwise the limit dialog switches to main tab 1 after 500 ms and
                    // closes this chat.
                    4 -> {
                        //红包
                        if (App.isCanLingqu) {
                            Tools.showCommonDialog(
                                mActivity, HongbaoDialog(mActivity, chat_type, bean) {
                                    play(bean, position)
                                })
                        } else {
                            Tools.showCommonDialog(
                                mActivity,
                                TipsDialog(mActivity, "今日观看视频次数已达上限~可前往转盘页面，不用看视频，免费领取奖励哦") {
                                    if (it) {
                                        UI.runOnUIThread(Runnable {
                                            EventBus.getDefault().post(ChangeMainTabEvent(1))
                                            close()
                                        }, 500)
                                    }
                                })
                        }
                    }
                    // Task tap: chat_0 opens DatiFragment, chat_1 switches the main tab to 1, and
                    // chat_2 does neither; all of them then close this chat.
                    5 -> {
                        //救助任务
                        if (chat_type== chat_0) {
                            //主线 任务
                            open(DatiFragment())
                        } else if (chat_type == chat_1) {
                            //朋友圈 分享
                            EventBus.getDefault().post(ChangeMainTabEvent(1))
                        }
                        close()
                    }
                }
            },
            RightItem(mActivity)
        )
        // When the list's bottom edge moves up, it jumps to the last message; posting waits until
        // the current layout pass is done.
        requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv).addOnLayoutChangeListener { _, _, _, _, bottom,
                                                                        _, _, _, oldBottom ->
            // 列表高度变小时滚动到最后一条
            if (bottom < oldBottom && adapterData.size > 0) {
                requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv).post {
                    requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv).scrollToPosition(adapterData.size - 1)
                }
            }
        }
        val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
        // Binds the same adapterData list, so later adds by the send handler show up after
        // notifyItemInserted.
        rv.vertical().multiTypes(adapterData,list)

        // Only chat_1 enables the input and send button; chat_0 and chat_2 disable both, and any
        // other value leaves them as the layout sets them.
        when (chat_type) {
            //首页 救助
            chat_0 -> {
                requireView().findViewById<Button>(com.jy.tchbq.R.id.btn_send).isEnabled=false
                requireView().findViewById<EditText>(com.jy.tchbq.R.id.et_input).isEnabled=false

            }
            // 朋友圈 分享
            chat_1 -> {
                requireView().findViewById<Button>(com.jy.tchbq.R.id.btn_send).isEnabled=true
                requireView().findViewById<EditText>(com.jy.tchbq.R.id.et_input).isEnabled=true
                requireView().findViewById<Button>(com.jy.tchbq.R.id.btn_send).noDoubleClick {
                    // Sending unlocks after 8 claims: with 5 recorded, remaining is 3 and a toast
                    // asks for 3 more; at 8 or more it is 0 or less and the text is sent.
                    val remaining = 8 - SpManager.getInt("watchVideoNum", 0)
                    if (remaining>0){
                        showToast("累计领取" +
                                remaining + "个红包即可畅所欲言")
                    } else {
                        val content=requireView().findViewById<EditText>(com.jy.tchbq.R.id.et_input).text.toString()
                        // Empty input is refused with a toast; any other text clears the box and
                        // becomes a new row.
                        if (content.length>0){
                            requireView().findViewById<EditText>(com.jy.tchbq.R.id.et_input).setText("")
                            // The new bean is saved before it is added to the list, and the id it
                            // gets is logged.
                            val bean =
                                ChatMsgBean(0, "","", content, 2)
                            bean.save()
                            LogUtils.showLog(ChatFragment.TAG,"数据保存 bean.save(): "+bean.id)

                            adapterData.add(bean)
                            // Notifies the insert at the new last index, then jumps there without
                            // animation.
                            rv().adapter?.notifyItemInserted(adapterData.size -1)
                            rv().scrollToPosition(adapterData.size - 1)
                        } else {
                            showToast("请先输入内容")
                        }
                    }

                }
            }
            // 微信2 分享
            chat_2 -> {
                requireView().findViewById<Button>(com.jy.tchbq.R.id.btn_send).isEnabled=false
                requireView().findViewById<EditText>(com.jy.tchbq.R.id.et_input).isEnabled=false

            }
        }

    }

    /**
     * Nothing is loaded here; adapterData starts empty in this class.
     */
    override fun initData() {
    }
}
