/*
 * One ranking row read by Gson; postion has no SerializedName, so Gson matches it by field name.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class RankListResp(
    @SerializedName("bonus")
    val bonus: String,
    @SerializedName("score")
    val score: String,
    @SerializedName("nickname")
    val nickname: String,
    @SerializedName("avatar")
    val avatar: String,
    var postion: Int
)
