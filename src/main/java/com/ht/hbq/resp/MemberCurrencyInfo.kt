/*
 * Holds a member's Float balance and Int currency_num, mapped from JSON through Gson.
 */
package com.ht.hbq.resp

import com.google.gson.annotations.SerializedName

data class MemberCurrencyInfo(
    @SerializedName("balance")
    val balance: Float,
    @SerializedName("currency_num")
    val currencyNum: Int
)
