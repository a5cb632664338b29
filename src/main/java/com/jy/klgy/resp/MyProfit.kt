package com.jy.klgy.resp

import com.google.gson.annotations.SerializedName

/**
 * Gson model for my_profit, holding the total, today and amount values as Strings.
 */
data class MyProfit(
    @SerializedName("sum_profit")
    val sumProfit: String,
    @SerializedName("today_profit")
    val todayProfit: String,
    @SerializedName("amount")
    val amount: String
)
