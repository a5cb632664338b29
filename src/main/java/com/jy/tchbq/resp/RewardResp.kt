/*
 * Reward amount and water drops; the is_today_last Int is exposed as isTodayLast.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class RewardResp(
    @SerializedName("amount")
    val amount:Int,
    @SerializedName("water_drop")
    val water_drop:Int,
    @SerializedName("is_today_last")
    val isTodayLast:Int
)
