/*
 * Turntable response mapped from JSON, with Int free_num, surplus_num and prize_id, an amount kept
 * as a String, a Long time and an Int type.
 */
package com.ht.hbq.resp

import com.google.gson.annotations.SerializedName

data class TurntableCjResp(
    @SerializedName("free_num")
    val freeNum: Int,
    @SerializedName("surplus_num")
    val surplus_num: Int,
    @SerializedName("prize_id")
    val prizeId: Int,
    @SerializedName("amount")
    val amount: String,
    @SerializedName("time")
    val time: Long,
    @SerializedName("type")
    val type: Int
)
