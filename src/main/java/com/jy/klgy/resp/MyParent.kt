package com.jy.klgy.resp

import com.google.gson.annotations.SerializedName

/**
 * Gson model for my_parent; the JSON key sum_profit maps to sumProfit and is kept as a String.
 */
data class MyParent(
    @SerializedName("count")
    val count: Int,
    @SerializedName("headimgurl")
    val headimgurl: String,
    @SerializedName("sum_profit")
    val sumProfit: String
)
