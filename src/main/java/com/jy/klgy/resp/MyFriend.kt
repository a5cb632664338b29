package com.jy.klgy.resp

import com.google.gson.annotations.SerializedName

/**
 * Gson model for my_friend: a count plus a list of friend strings.
 */
data class MyFriend(
    @SerializedName("count")
    val count: Int,
    @SerializedName("friend")
    val friend: ArrayList<String>
)
