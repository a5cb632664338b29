/*
 * An avatar and nickname pair that Gson reads from the JSON keys of the same names and LitePal can
 * store.
 */
package com.ht.hbq.bean

import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport

data class ChatUser(
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("nickname")
    val nickname: String
) : LitePalSupport()
