/*
 * Shows a read-only chat list in a RecyclerView with two row delegates: types 2 and 3 go on the
 * right, every other type on the left. Tapping a type-4 red packet opens a dialog whose confirm
 * calls play, and play wires AdVideo callbacks whose close step calls requestVideoReward. That
 * call asks the server for the reward, persists the message as finished and claimed (1004),
 * updates the balance and opens a detail screen. isClickVideo is shared state: play resets it,
 * ChatJzqClickVideoCall sets it, and ChatJzqRewardCall reads it when the video closes.
 */
package com.ht.hbq.ui.chat

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennolio.adupload.ADXTool
import com.fennolio.yy.Report
import com.pelvonia.base.ext.httpLoading
import com.pelvonia.base.ui.OneFragment
import com.bumptech.glide.Glide
import com.ht.hbq.DataRepository
import com.ht.hbq.R
import com.ht.hbq.bean.ChatFamilyMsgBean
import com.ht.hbq.bean.ChatMsgBean
import com.ht.hbq.ui.cash.TixianFm
import com.jiayou.ad.video.AdVideo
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
import com.jy.utils.cache.SpManager
import com.jy.utils.utils.UI

open class ChatJzqFragment: OneFragment() {

    companion object {

        fun one(): ChatJzqFragment {
            return ChatJzqFragment()
        }

        const val TAG = "---ChatJzqFragment---"
    }

    override fun layoutId() =  R.layout.fm_chat

    override fun viewId() = R.id.ll_root

    /**
     * The same list instance is handed to multiTypes in initUI, so the adapter reads it directly;
     * this class only reads it, and any change to it needs refreshRv or a notify call to show.
     */
    val adapterData  = ArrayList<ChatFamilyMsgBean>()
    /**
     * Replaced on each play and kept so ChatJzqRewardCall can read curAdId after the video closes.
     */
    var mAdVideo: AdVideo? = null

    /**
     * Redraws every row, then maybe scrolls to the end; requireView throws before the view exists,
     * and that is caught and printed here.
     */
    fun refreshRv() {
        try {
            val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
            rv.adapter?.notifyDataSetChanged()
            scrollToBottom()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the helpers around it, this has no try block, so it throws if called when no view
     * exists.
     */
    fun rv(): RecyclerView {
        return requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
    }

    fun scrollToBottom() {
        try {
            val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv) ?: return
            // Auto-scrolls only when the user is already near the end: with 20 items the threshold
            // is 16, so a last visible position of 16 scrolls to 19 while 15 stays put. The cast
            // relies on vertical() having installed a LinearLayoutManager.
            if ((rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= adapterData.size - 4) {
                // The 100 ms delay lets the pending layout pass finish before scrolling.
                UI.runOnUIThread({
                    try {
                        rv.scrollToPosition(adapterData.size - 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 100)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Re-reads the balance each time this screen becomes current, so an amount changed on another
     * screen shows here.
     */
    override fun onResumeCurrent() {
        super.onResumeCurrent()
        refreshMoney()
    }

    internal fun refreshMoney() {
        try {
            val tvMoney = requireView().findViewById<TextView>(com.jy.tchbq.R.id.tv_money) ?: return
            tvMoney.text = DataRepository.instance().moneyStr
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Chooses the source sent by requestVideoReward: true gives "click", false gives "see_video".
     */
    var isClickVideo = false
    /**
     * Holds the type-5 message because the DatiFragment callback runs later; each type-5 tap
     * overwrites it, so the callback marks the most recently opened one.
     */
    var curMsgBean: ChatFamilyMsgBean? = null

    override fun initUI(view: View) {
        requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_back).noDoubleClick {
            close()
        }
        requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_money).noDoubleClick {
            open(TixianFm.one())
        }
        // Types 4 and 5 are the only ones LeftItem sends here; any other type does nothing.
        val items = arrayListOf<ItemDelegate<ChatFamilyMsgBean>>(
            LeftItem({chatMsgBean, position ->
                if (chatMsgBean.msgType == 4) {
                    // The dialog gets a ChatMsgBean built from this message's fields; its confirm
                    // starts the video with the original bean and row position.
                    Tools.showCommonDialog(mActivity, HongbaoDialog(mActivity, 0, ChatMsgBean(0, chatMsgBean.nickname, chatMsgBean.head, chatMsgBean.msg, chatMsgBean.msgType)) {
                        play(chatMsgBean, position)
                    })
                } else if (chatMsgBean.msgType == 5) {
                    curMsgBean = chatMsgBean
                    val fragment = DatiFragment()
                    // When the task screen reports back, the remembered message is marked finished
                    // and saved under its id.
                    fragment.setMCallBack(object : DatiFragment.CallBack {
                        override fun back() {
                            if (curMsgBean != null) {
                                curMsgBean!!.isTaskFinished = true
                                curMsgBean!!.update(curMsgBean!!.id)
                            }
                        }
                    })
                    open(fragment)
                }
            }),
            RightItem()
        )
        val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
        //键盘弹出 时 滚动到底部
        rv.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {//当键盘弹出的时候 发生变化
                if (adapterData.isNotEmpty()) {
                    scrollToBottom()
                }
            }
        }
        // Binds adapterData to the two delegates; since their isThisType checks exclude each
        // other, each message matches exactly one.
        rv.vertical().multiTypes(adapterData, items)

        // Sending and typing are switched off, so the chat stays read-only.
        requireView().findViewById<Button>(com.jy.tchbq.R.id.btn_send).isEnabled = false

        requireView().findViewById<EditText>(com.jy.tchbq.R.id.et_input).isEnabled = false
    }

    /**
     * Loading shows here and is hidden by the exposure, error, activity-finish or close callback;
     * only the close callback requests a reward, so an error hides loading without one.
     */
    internal fun play(chatMsgBean: ChatFamilyMsgBean, position: Int) {
        showLoading()
        isClickVideo = false
        mAdVideo = AdVideo(mActivity, "shipin-hongbao", false).setActivityFinishCallback(ChatJzqClickVideoCall(this))
            .setExposureCall(ChatJzqHideLoadingCall(this)).setErrorCallback(ChatJzqHideLoadingCall(this))
            .setCloseCallback(ChatJzqRewardCall(this, chatMsgBean, position))
        mAdVideo?.playVideo()
    }

    /**
     * httpLoading runs the API call and passes the response to the first block or a thrown error
     * to the second.
     */
    internal fun requestVideoReward(adId: String, isClick: Boolean, chatMsgBean: ChatFamilyMsgBean, position: Int) {
        val videoSource = if(isClick) "click" else "see_video"
        httpLoading({ App.api.getRedPacket(adId, videoSource, "receive_red") }, {
            if (it.success()) {
                // On success the message is saved as finished and the stored watchVideoNum count
                // goes up by one, for example 3 to 4.
                chatMsgBean.isTaskFinished = true
                chatMsgBean.update(chatMsgBean.id)
                SpManager.save("watchVideoNum", SpManager.getInt("watchVideoNum", 0) + 1)
                val data = it.data
                val redBonus = it.data.redBonus
                // With no redBonus the type stays unchanged and no detail screen opens.
                if (redBonus != null) {
                    try {
                        // Type 1004 marks the red packet as claimed. Bind then shows only the
                        // claimed icon, and the click handler in initUI ignores 1004, so the
                        // packet cannot be opened twice. The new type is persisted first, then
                        // the row is redrawn.
                        chatMsgBean.msgType = 1004
                        chatMsgBean.update(chatMsgBean.id)
                        val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
                        rv.adapter?.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Applied before refreshMoney below, so the label reads the repository after
                    // this update.
                    DataRepository.instance().addRewardNum(redBonus.bonusBalance, redBonus.bonus)
                    val packetConfig = DataRepository.instance().mPacketConfigResp
                    // bank_data is overwritten only when the config is loaded and the response
                    // carries bankInfo; otherwise the old value stays.
                    if (packetConfig != null && data.bankInfo != null) {
                        packetConfig.bank_data = data.bankInfo
                    }
                    refreshMoney()
                    // Built after the type change, so it carries 1004, not 4.
                    val detailMsgBean = ChatMsgBean(0, chatMsgBean.nickname, chatMsgBean.head, chatMsgBean.msg, chatMsgBean.msgType)
                    val fragment = HongbaoDetailFm.one(redBonus, detailMsgBean)
                    fragment.mCallBack = object : com.ht.hbq.ui.chat.HongbaoDetailFm.CallBack {
                        override fun back() {
                            // Shows the withdrawal guide on the money button if that step is
                            // pending; otherwise reports the event and shows the ADX red pack,
                            // whose result is ignored.
                            if (GuidViewTool.getInstance().showStepTixian()) {
                                GuidViewTool.getInstance().showGuide2(requireView().findViewById(com.jy.tchbq.R.id.fl_money), requireView().findViewById(
                                    com.jy.tchbq.R.id.fl_money), mActivity, 100)
                            } else {
                                Report.onEvent("cpmtccf", "非用户主动点击icon时，在触发cpm弹窗场景下，自动弹出弹窗，统计自动弹窗的数据")
                                ADXTool.showRedPack(mActivity, object : ADXTool.RedPackCallBack {
                                    override fun callBack(success: Boolean) {
                                    }
                                })
                            }
                        }
                    }
                    // The response can arrive after the fragment is detached; then the detail
                    // screen is skipped, but the balance above was already updated.
                    if (isAdded) open(fragment)
                }
            } else {
                // A failed response toasts the server message; an error is printed and toasted.
                showToast(this, it.message)
            }
        }, {it.printStackTrace()
        showToast(this, it.message)})
    }

    /**
     * Draws the other players' messages: avatar, nickname and one body chosen by msgType; a click
     * on a packet or task card passes the message and its bind-time position to the block.
     */
    class LeftItem(private val clickVideoBlock: (ChatFamilyMsgBean, Int) -> Unit): ItemDelegate<ChatFamilyMsgBean> {

        override val layoutId = R.layout.rv_chat_left

        override fun bind(holder: ViewHolder, bean: ChatFamilyMsgBean, position: Int) {
            val ivAvatar = holder.getView<ImageView>(R.id.iv_avatar)
            val tvNickName = holder.getView<TextView>(R.id.tv_nickname)
            val tvMsg = holder.getView<TextView>(R.id.tv_msg)
            val ivImg = holder.getView<ImageView>(R.id.iv_img)
            val ivHongbaoYilingqu = holder.getView<ImageView>(R.id.iv_hongbao_yilingqu)
            val flHongbao = holder.getView<FrameLayout>(R.id.fl_hongbao)
            val tvHongbaoHint = holder.getView<TextView>(R.id.tv_hb_hint)
            val flType5 = holder.getView<View>(R.id.fl_type_5)
            val ivTaskAvatar = holder.getView<ImageView>(R.id.iv_task_avatar)
            val taskTitle = holder.getView<TextView>(R.id.tv_task_title)
            // Rows are recycled, so every optional part is hidden first; a type not matched below
            // shows only avatar and nickname.
            tvMsg.gone()
            ivImg.gone()
            ivHongbaoYilingqu.gone()
            flHongbao.gone()
            flType5.gone()
            Glide.with(holder.convertView).load("file:///android_asset/picture/" + bean.head + ".png").into(ivAvatar)
            tvNickName.text = bean.nickname
            when (bean.msgType) {
                0 -> {
                    tvMsg.text = bean.msg.toString()
                    tvMsg.visible()
                }
                1 -> {
                    ivImg.maxWidth = UI.dip2px(230)
                    ivImg.maxHeight = UI.dip2px(230)
                    Glide.with(holder.convertView).load("file:///android_asset/picture/" + bean.msg + ".png").into(ivImg)
                    ivImg.visible()
                }
                4 -> {
                    tvHongbaoHint.text = "恭喜发财，大吉大利"
                    flHongbao.visible()
                    flHongbao.noDoubleClick {
                        clickVideoBlock(bean, position)
                    }
                }
                5 -> {
                    flType5.visible()
                    Glide.with(holder.convertView).load("file:///android_asset/picture/" + bean.head + ".png").into(ivTaskAvatar)
                    taskTitle.text = "来自玩家" + bean.nickname + "的救助"
                    holder.setText(R.id.tv_type_5_title, "主线任务")
                    holder.setText(R.id.tv_type_5_hint, "红包任务")
                    flType5.noDoubleClick {
                        clickVideoBlock(bean, position)
                    }
                }
                1004 -> {
                    // Claimed packets show only the claimed icon and set no click listener.
                    ivHongbaoYilingqu.visible()
                }
            }
        }

        /**
         * Takes every type except 2 and 3, including 1004 and unknown values.
         */
        override fun isThisType(item: ChatFamilyMsgBean, position: Int) = item.msgType != 2 && item.msgType != 3

    }

    /**
     * Draws the user's own messages with the avatar stored under "avatar".
     */
    class RightItem : ItemDelegate<ChatFamilyMsgBean> {

        override val layoutId = R.layout.rv_chat_right

        override fun bind(holder: ViewHolder, bean: ChatFamilyMsgBean, position: Int) {
            val ivAvatar = holder.getView<ImageView>(R.id.iv_avatar)
            val tvMsg = holder.getView<TextView>(R.id.tv_msg)
            val ivImg = holder.getView<ImageView>(R.id.iv_img)
            Glide.with(holder.convertView).load(SpManager.getString("avatar", "")).into(ivAvatar)
            tvMsg.gone()
            ivImg.gone()
            when (bean.msgType) {
                2 -> {
                    tvMsg.text = bean.msg
                    tvMsg.visible()
                }
                3 -> {
                    ivImg.maxWidth = UI.dip2px(230)
                    ivImg.maxHeight = UI.dip2px(230)
                    Glide.with(holder.convertView).load("file:///android_asset/picture/" + bean.msg + ".png").into(ivImg)
                    // An ImageView applies maxWidth and maxHeight only when adjustViewBounds is
                    // true.
                    ivImg.adjustViewBounds = true
                    ivImg.visible()
                }
            }
        }

        override fun isThisType(item: ChatFamilyMsgBean, position: Int) = item.msgType == 2 || item.msgType == 3

    }

    override fun initData() {

    }


}
