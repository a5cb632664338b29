/*
 * Gson-mapped bonus data with an Int bonus, a Float bonus_balance and an Int surplus_red, nested
 * inside RedPacketResp.
 */
package com.ht.hbq.resp

import com.google.gson.annotations.SerializedName

data class RedBonus(
    @SerializedName("bonus")
    val bonus: Int,
    @SerializedName("bonus_balance")
    val bonusBalance: Float,
    @SerializedName("surplus_red")
    val surplus_red: Int,

    )
