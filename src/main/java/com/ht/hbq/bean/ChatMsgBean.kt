/*
 * A LitePal-stored chat message kept to the newest 100 rows. findData reads up to 100 of them,
 * newest id first, and deleteOldData trims the table to those same 100 rows.
 */
package com.ht.hbq.bean

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import org.litepal.tablemanager.Connector

class ChatMsgBean(
    var id: Long = 0,
    val nickname: String = "",
    val head: String = "",
    var msg: String = "",
    var msgType: Int = 0,//消息类型 0 普通消息  1 扫雷
    var moneyNum: String = "3"
) : LitePalSupport() {

    companion object {
        fun findData(): List<ChatMsgBean> {
            return LitePal.order("id desc").limit(100)
                .find(ChatMsgBean::class.java)
        }

        @Synchronized
        fun deleteOldData() {
            // @Synchronized locks the companion object, and this block also locks LitePalSupport's
            // class object for the raw SQL.
            synchronized(LitePalSupport::class.java) {
                Connector.getDatabase().apply {
                    beginTransaction()
                    try {
                        // Keeps the 100 largest ids, so with ids 1 to 150 present it deletes 1 to
                        // 50. On failure the transaction is not marked successful, so
                        // endTransaction rolls it back and the exception is only printed.
                        execSQL("delete from chatmsgbean where id not in (select id from chatmsgbean order by id desc limit 100)")
                        setTransactionSuccessful()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        endTransaction()
                    }
                }
            }
        }
    }

}
