/*
 * Shows the city group chat. When GuidViewTool reports isCanShow, it builds five messages from
 * random users, saves them and displays them. Otherwise it reloads the saved messages in reverse
 * of the order ChatMsgBean.findData returns them and scrolls to the last one. Either way it then
 * clears the unread count and registers for incoming messages, which receiveMessage appends.
 * onDestroyView clears the count again and unregisters, so registration lasts only while the view
 * exists.
 */
package com.ht.hbq.ui.chat

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ht.hbq.DataRepository
import com.ht.hbq.bean.ChatMsgBean
import com.jy.tchbq.R
import com.jy.tchbq.utils.GuidViewTool
import com.jy.utils.cache.SpManager

import kotlin.random.Random

/**
 * 同城群
 */
class ChatCityFm : ChatFragment(),DataRepository.IMessage {
    companion object {
        fun one(): ChatCityFm {
            val f = ChatCityFm()
            f.chat_type = chat_1
            return f
        }
    }


    override fun initUI(view: View) {
        super.initUI(view)
       val guid =  GuidViewTool.getInstance()
            if (guid.isCanShow) {
                val list = ArrayList<ChatMsgBean>()
                val userList = DataRepository.instance().userList
                // Five entries, indexes 0 to 4, each of which is given its own type and text
                // below.
                for (i in 0..4) {
                    // nextInt(size) picks any user; userList needs at least 1 entry or nextInt throws.
                    val user = userList[Random.nextInt(userList.size)]
                    list.add(ChatMsgBean(0L, user.nickname, user.avatar, "", 0))
                }
                // The first message is msgType 4 with empty text, and the other four are msgType 0
                // text messages.
                list[0].apply {
                    msgType = 4
                    msg = ""
                }
                list[1].apply {
                    msgType = 0
                    msg = "一天下来才赚30，别人都是一千多的"
                }
                list[2].apply {
                    msgType = 0
                    msg = "一千多那些是怎么做到的"
                }
                list[3].apply {
                    msgType = 0
                    msg = "闲人看上一整天广告吧，有些把人气值弄得很高的"
                }
                val cityName = SpManager.getString("cityName", "")
                list[4].apply {
                    msgType = 0
                    msg =
                        "欢迎来到$cityName" + "同城群" + "\n" + "1.所有红包可以提现，无门槛" + "\n" + "2.人气值越高，红包越大" + "\n" + "祝大家赚钱愉快"
                }
                list.forEach {
                    // A failed save is logged and skipped, so that message is still shown but not
                    // stored.
                    try {
                        //保存消息
                        it.save()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                adapterData.addAll(list)

                requireView().findViewById<RecyclerView>(R.id.rv).adapter?.notifyDataSetChanged()


            } else {
                val list = ChatMsgBean.findData()

                adapterData.clear()
                // Walks the loaded list from its end to its start, so adapterData holds it
                // reversed.
                for (i in (list.size - 1) downTo 0) {
                    adapterData.add(list[i])
                }
                requireView().findViewById<RecyclerView>(R.id.rv)?.adapter?.notifyDataSetChanged()

                //滚动到底部
                requireView().findViewById<RecyclerView>(R.id.rv).scrollToPosition(adapterData.size-1)
            }
            // Registration happens after the initial list is built, so incoming messages land
            // after it.
            DataRepository.instance().unReadMsgNum = 0
            DataRepository.instance().registerMsgCallBack(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        DataRepository.instance().unReadMsgNum = 0
        DataRepository.instance().unRegisterMsgCallBack(this)
    }

    /**
     * Called through DataRepository.IMessage. It appends to the end and refreshes, and any
     * exception is logged rather than thrown.
     */
    override fun receiveMessage(msgType: Int, chatMsgBean: ChatMsgBean) {
        try {
            adapterData.size
            adapterData.add(chatMsgBean)

            refreshRv()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
