/*
 * Plays a timed family group chat. initData loads the saved ChatFamilyMsgBean list, seeding it
 * from DataRepository when storage is empty, and finds the first unshown message. start then
 * reveals one message per handler tick, marking it shown and persisting it, with lastMsgPosition
 * holding the index of the next message. A message of msgType 4 or 5 holds the sequence until its
 * isTaskFinished is set. Once every message has been shown, the next load resets the list.
 */
package com.ht.hbq.ui.chat

import android.os.Handler
import android.os.Looper

import com.ht.hbq.DataRepository
import com.ht.hbq.R
import com.ht.hbq.bean.ChatFamilyMsgBean
import com.jy.tchbq.utils.SoundPlay
import com.jy.utils.utils.UI

import java.util.Random

import org.litepal.LitePal

/**
 * 家族群
 */
class ChatFamilyFm : ChatJzqFragment() {
    companion object {
        fun one(): ChatFamilyFm {
            return ChatFamilyFm()
        }
    }

    private var familyMsgSendOver = false
    private var lastMsgPosition = 0
    private val msgList = ArrayList<ChatFamilyMsgBean>()
    private val handler = Handler(Looper.getMainLooper())
    override fun initData() {
        super.initData()

        lastMsgPosition =
            com.jy.utils.cache.SpManager.getInt("lastMsgPosition", 0)
        familyMsgSendOver =
            com.jy.utils.cache.SpManager.getBoolean("familyMsgSendOver", false)
        msgList.clear()
        var data = ChatFamilyMsgBean.findData()
        if (data.isEmpty()) {
            // Amounts are Random().nextInt(300)+1, so each lies in 1..300. The list is reloaded
            // after saving so that it holds the stored rows.
            val list = ArrayList<ChatFamilyMsgBean>()
            DataRepository.instance().getFaimlyMsg().forEach {
                list.add(
                    ChatFamilyMsgBean(
                        0, it.nickname, it.head, it.msg, it.msgType, (Random().nextInt(300)+1).toString()
                    )
                )
            }
            LitePal.saveAll(list)
            data = ChatFamilyMsgBean.findData()
        }
        msgList.addAll(data)
        // Resume at the first unshown message.
        for ((index, chatFamilyMsgBean) in msgList.withIndex()) {
            if (!chatFamilyMsgBean.isShowed) {
                lastMsgPosition = index
                break
            }
        }
        // Once every message has been shown, the next initData resets all messages and new amounts.
        if (msgList.all { it.isShowed }) {
            //重新发
            msgList.forEach {
                it.isShowed = false
                it.isTaskFinished = false
                it.moneyNum = (Random().nextInt(300)+1).toString()
            }
            LitePal.saveAll(msgList)
            // all is also true for an empty msgList, which leaves lastMsgPosition at 0 so start
            // does nothing.
            lastMsgPosition = 0
        }
        start()
        startMsgTimer()
    }


    private fun startMsgTimer() {
        // Removing first keeps at most one msgTask pending, even though both start and initData
        // call this.
        handler.removeCallbacks(msgTask)
        handler.postDelayed(msgTask, DataRepository.instance().randomTime())
    }

    private val msgTask = object : Runnable {
        override fun run() {
            start()
        }
    }

    @Synchronized
    private fun start() {
        // Once lastMsgPosition reaches msgList.size, no timer is rescheduled and the sequence
        // stops.
        if (lastMsgPosition < msgList.size) {
            //遍历已经展示的聊天记录
            if(adapterData.size<=0) {
                // Rebuilds the already-shown history only when the adapter is empty. The scroll is
                // posted 50 ms later.
                msgList.forEach {
                    if (it.isShowed && !adapterData.contains(it)) {
                        adapterData.add(it)
                    }
                }
                rv().run {
                    adapter?.notifyDataSetChanged()
                    UI.runOnUIThread({ scrollToPosition(adapterData.size - 1) }, 50)
                }
            }
            if (lastMsgPosition > 0) {
                val showedFamilyChatBean = msgList[lastMsgPosition - 1]
                // For example, with lastMsgPosition 3, msgList[2] is checked. If it is msgType 4
                // or 5 and unfinished, this tick only scrolls and re-arms the timer, polling until
                // the flag is set.
                if (showedFamilyChatBean.msgType == 4 || showedFamilyChatBean.msgType == 5) {
                    //如果上一条是红包消息,并且还没完成则暂停发消息
                    if (!showedFamilyChatBean.isTaskFinished) {
                        scrollToBottom()
                        startMsgTimer()
                        return
                    }
                }
            }
            val sendFamilyChatBean = msgList[lastMsgPosition]
            if (sendFamilyChatBean.msgType == 4) {
                //是红包则播放音频

                SoundPlay.getInstance().play(R.raw.hbq_hb)
            }
            sendFamilyChatBean.isShowed = true
            // Persisting isShowed is what lets initData resume at the right index.
            sendFamilyChatBean.update(sendFamilyChatBean.id)
            adapterData.add(sendFamilyChatBean)
            lastMsgPosition++

            refreshRv()


            startMsgTimer()

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending msgTask so that start does not run after the view is destroyed.
        handler.removeCallbacksAndMessages(null)
    }


}
