package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

/**
 * The wheel's counts. nextTime is the epoch second of the next refresh.
 */
data class TurnrableListResp(
    @SerializedName("free_num")
    var freeNum: Int,
    @SerializedName("surplus_num")
    var surplusNum: Int,
    @SerializedName("next_time")
    val nextTime: Long
)
