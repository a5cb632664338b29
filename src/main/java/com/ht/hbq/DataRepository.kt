/*
 * Keeps process-wide balance and chat state loaded from a remote config, then drives a main-thread
 * timer that builds chat messages. requestPacketConfig decodes the config into mPacketConfigResp,
 * and initCommonData fills the message lists. initCommonData starts the timer unless the user is
 * new; in that case guidOverStartTimer starts it. Each send picks a random user and text and may
 * tag the message as type 4 (red packet) or 5 (task). It then saves the message, notifies
 * registered IMessage callbacks and reschedules itself through sendMsgDelay. destory clears
 * callbacks and pending handler work before dropping the singleton, so a later instance() builds a
 * fresh repository.
 */
package com.ht.hbq

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.am.jy.AmJy
import com.google.gson.Gson
import com.ht.hbq.bean.ChatMsgBean
import com.ht.hbq.bean.ChatUser
import com.ht.hbq.event.ADViewEvent
import com.ht.hbq.resp.PacketConfigResp
import com.jy.common.ext.http
import com.jy.tchbq.App
import com.jy.tchbq.utils.PublicUtils
import com.jy.tchbq.utils.SoundPlay
import com.jy.utils.cache.SpManager
import com.jy.utils.utils.LogUtils
import com.jy.utils.utils.Toast
import com.jy.utils.utils.UI
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/**
 * cancel() in destory stops any coroutine launched on this Dispatchers.Default scope.
 */
class DataRepository : CoroutineScope by CoroutineScope(context = Dispatchers.Default) {

    /**
     * Written from the http success callback and read from other threads; it stays null until the
     * first successful config request, and the balance getters then fall back to 0.
     */
    @Volatile
    var mPacketConfigResp: PacketConfigResp? = null

    fun destory() {
        clearMsgCallBacks()
        cancel()
        mPacketConfigResp = null
        instance = null
    }

    /**
     * Values are seconds: chat_second bounds the random send delay, and the other two are minimum
     * gaps between type 4 and type 5 messages.
     */
    private var chat_second = 5
    private var red_packet_second = 20
    private var task_second = 30

    /**
     * Returns random whole seconds below chat_second, in ms, plus 0–499 ms, and raises anything
     * under 500 to 800. With chat_second 5, draws 0 and 320 give 320, which becomes 800; draws 3
     * and 120 give 3120.
     */
    fun randomTime(): Long {
        // Random.nextInt throws on a non-positive bound, so the interval is reset first.
        if (chat_second <= 0) {
            chat_second = 5
        }
        val random = Random()
        var time = random.nextInt(chat_second) * 1000L + random.nextInt(500)
        if (time < 500) {
            time = 800
        }
        return time
    }

    /**
     * lastShowTaskTime starts at 0, so the first send after loading already passes the 30 s task
     * gap and yields a type 5 message unless the red packet gap has also passed.
     */
    private var lastShowHongBaoTime: Long = 0
    private var lastShowTaskTime: Long = 0

    //当前余额
    val coin: Int
        get() = mPacketConfigResp?.currencyNum ?: 0
    val money: Float
        get() = mPacketConfigResp?.balance ?: 0f
    val moneyStr: String
        get() = PublicUtils.formatFloat(money)

    /**
     * Does nothing while no config is loaded.
     */
    fun resetCoinMoney(coin: Int, balance: Float) {
        mPacketConfigResp?.run {
            currencyNum = coin
            this.balance = balance
        }
    }

    @Synchronized
    fun addRewardNum(balance: Float, currency_num: Int) {
        mPacketConfigResp?.run {
            this.balance += balance
            currencyNum += currency_num
        }
    }

    /**
     * Recomputes balance from the coin total at 10000 coins per unit, e.g. 2500 + 500 = 3000 coins
     * gives 0.3.
     */
    @Synchronized
    fun addHbqNum(currency_num: Int) {
        mPacketConfigResp?.run {
            currencyNum += currency_num
            balance = currencyNum * 1f / 10000f
        }
    }

    //未读消息数量
    var unReadMsgNum = 0

    private var familyMsgList = ArrayList<ChatMsgBean>()
    /**
     * The reload is asynchronous, so this call still returns the current, possibly empty, list.
     * The nickname substitution rewrites the stored beans in place.
     */
    fun getFaimlyMsg(isNeedReload: Boolean = false): ArrayList<ChatMsgBean> {
        if (familyMsgList.isEmpty() && isNeedReload) {
            requestPacketConfig {

            }
        }
        familyMsgList.forEach {
            val msg = it.msg
            it.msg = msg.replace("User nickname", SpManager.getString("nickname", ""))
        }
        return familyMsgList
    }

    private var chatMsgList = ArrayList<String>()
    val msgList: ArrayList<String>
        get() = chatMsgList

    /**
     * A null argument is ignored; the list is kept by reference, so later changes by the caller
     * show through msgList.
     */
    fun setMsgList(list: ArrayList<String>?) {
        list?.let {
            chatMsgList = list
        }
    }

    private var chatUserList = ArrayList<ChatUser>()
    val userList: ArrayList<ChatUser>
        get() = chatUserList

    /**
     * Bound to the main looper, so sendMsgTask, and therefore the callbacks, run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun showToast(msg: String?) {
        Toast.show(msg)
    }

    /**
     * block runs only after a successful, non-empty, parsable response. Other outcomes show a
     * toast, and exceptions are only printed.
     */
    fun requestPacketConfig(block: (balanceStr: String) -> Unit) {
        LogUtils.showLog(TAG, "requestPacketConfig")
        http({
            LogUtils.showLog(TAG, "requestPacketConfig App.api.getPacketConfig()")
            App.api.getPacketConfig()
        }, success = { respJson ->
            respJson.let {
                if (it.success()) {
                    try {
                        // pm is Base64-decoded to a string and passed with iv to AmJy.getResp;
                        // Gson then parses the returned JSON.
                        if (!TextUtils.isEmpty(it.data.pm) && !TextUtils.isEmpty(it.data.iv)) {
                            val configJson = AmJy.getResp(
                                String(Base64.decode(it.data.pm.toByteArray(), Base64.DEFAULT)),
                                it.data.iv
                            )
                            mPacketConfigResp =
                                Gson().fromJson<PacketConfigResp>(configJson, PacketConfigResp::class.java)
                            PacketConfigResp::class.java.run {
                                Log.e("TAGXXXXX", "mpac=" + mPacketConfigResp!!.is_show_bank)
                                UI.runOnUIThread({
                                    EventBus.getDefault().post(ADViewEvent())
                                }, 1000L)
                                // A null user list becomes empty, which makes send produce
                                // nothing.
                                chatUserList = mPacketConfigResp?.userList ?: arrayListOf()
                                initCommonData(mPacketConfigResp!!)
                                block(moneyStr)
                            }
                        } else {
                            showToast("数据异常~")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else showToast(it.message)
            }
        }, error = {
            it.printStackTrace()
            showToast(it.message)
        })
    }

    /**
     * Fills the chat and family message lists from the config and starts the message timer.
     */
    private fun initCommonData(data: PacketConfigResp) {
        // If content is not a JSON array, the list stays as far as it was filled, possibly empty.
        // clear() also empties any list handed in through setMsgList.
        try {
            chatMsgList.clear()
            JSONArray(data.content).run {
                for (i in 0 until length()) {
                    chatMsgList.add(optString(i))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        data.`bank_data`
        try {
            familyMsgList.clear()
            JSONArray(data.familyPlot).run {
                for (i in 0 until length()) {
                    // optJSONObject yields null for non-object entries. The following optString
                    // then throws, ending the loop with the entries added so far.
                    val json = optJSONObject(i)
                    familyMsgList.add(
                        ChatMsgBean(
                            id = 0,
                            nickname = json.optString("nickname"),
                            head = json.optString("head"),
                            msg = json.optString("msg"),
                            msgType = json.optInt("msgType")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The red packet interval starts counting from now
        lastShowHongBaoTime = System.currentTimeMillis()
        // New users get no timer here; guidOverStartTimer starts it once they are past that stage.
        if (!App.isNewUser())
            handler.post(sendMsgTask)
    }

    @Synchronized
    fun guidOverStartTimer() {
        App.setNewUser(false)
        // Removing first keeps the task from being queued twice.
        handler.removeCallbacks(sendMsgTask)
        handler.post(sendMsgTask)
    }

    interface IMessage {
        fun receiveMessage(msgType: Int, chatMsgBean: ChatMsgBean)
    }

    /**
     * Changed only under the synchronized methods; send reads it on the main thread.
     */
    private val msgCallBacks = arrayListOf<IMessage>()

    @Synchronized
    fun registerMsgCallBack(msg: IMessage) {
        if (!msgCallBacks.contains(msg)) {
            msgCallBacks.add(msg)
        }
    }

    @Synchronized
    fun unRegisterMsgCallBack(msg: IMessage) {
        msgCallBacks.remove(msg)
    }

    @Synchronized
    fun clearMsgCallBacks() {
        // A null token removes every pending runnable from this handler, which stops the send
        // loop.
        handler.removeCallbacksAndMessages(null)
        msgCallBacks.clear()
    }

    @Synchronized
    fun sendMsgDelay() {
        handler.removeCallbacks(sendMsgTask)
        handler.postDelayed(sendMsgTask, randomTime())
    }

    private val sendMsgTask = Runnable {
        send()
    }

    /**
     * With either list empty, the method returns without rescheduling, so the loop stays stopped
     * until the task is posted again.
     */
    private fun send() {
        if (chatUserList.isNotEmpty() && chatMsgList.isNotEmpty()) {
            val userIndex = Random().nextInt(chatUserList.size)
            val sender = chatUserList[userIndex]
            val msgIndex = Random().nextInt(chatMsgList.size)
            val msg = chatMsgList[msgIndex]
            // The red packet wins when both are due; the task timestamp is then left unchanged, so
            // the task fires on a later send.
            val msgType = when {
                isNeedShowHongbao() -> 4
                isNeedShowTask() -> 5
                else -> 0
            }

            val chatMsgBean = ChatMsgBean(
                id = 0,
                nickname = sender.nickname,
                head = sender.avatar,
                msg = msg,
                msgType = msgType
            )
            if (msgType == 4) {
                // Amount in the range 1..300.
                val moneyNum = Random().nextInt(300) + 1
                chatMsgBean.moneyNum = "$moneyNum"
                SoundPlay.getInstance().play(R.raw.hbq_hb)
            }
            chatMsgBean.save()

            msgCallBacks.forEach {
                it.receiveMessage(msgType, chatMsgBean) //刷新聊天列表
            }

            // The unread badge count is capped at 99.
            unReadMsgNum++
            if (unReadMsgNum > 99) {
                unReadMsgNum = 99
            }
            sendMsgDelay()
        }
    }

    /**
     * Check-and-set: with red_packet_second 20, last 0 and now 21000, the method returns true and
     * moves last to 21000.
     */
    private fun isNeedShowHongbao(): Boolean {
        return if ((System.currentTimeMillis() - lastShowHongBaoTime >= red_packet_second * 1000L)) {
            lastShowHongBaoTime = System.currentTimeMillis()
            true
        } else {
            false
        }
    }

    private fun isNeedShowTask(): Boolean {
        return if ((System.currentTimeMillis() - lastShowTaskTime >= task_second * 1000L)) {
            lastShowTaskTime = System.currentTimeMillis()
            true
        } else {
            false
        }
    }

    companion object {
        private const val TAG = "---DataRepository---"

        /**
         * Double-checked lazy creation in the getter; destory sets the field to null, so the next
         * read creates a new instance.
         */
        @JvmStatic
        private var instance: DataRepository? = null
            get() {
                if (field == null) {
                    synchronized(DataRepository::class.java) {
                        if (field == null) {
                            field = DataRepository()
                        }
                    }
                }
                return field
            }

        /**
         * The getter creates the instance when missing, so the !! does not throw.
         */
        @JvmStatic
        fun instance() = instance!!
    }
}
