/*
 * A LitePal-stored chat message that also records whether it was already shown and whether its
 * task finished. findData loads every saved row, lowest id first.
 */
package com.ht.hbq.bean

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class ChatFamilyMsgBean(
    var id: Long = 0,
    val nickname: String = "",
    val head: String = "",
    var msg: String = "",
    var msgType: Int = 0,//消息类型 0 普通消息  1 扫雷
    var moneyNum: String = "3",
    var isShowed: Boolean = false,//本条消息是否之前模拟过 下次不在模拟
    var isTaskFinished: Boolean = false//之前是否已经模拟完成了
) : LitePalSupport() {

    companion object {
        fun findData(): List<ChatFamilyMsgBean> {
            return LitePal.order("id asc")
                .find(ChatFamilyMsgBean::class.java)
        }

    }

}
