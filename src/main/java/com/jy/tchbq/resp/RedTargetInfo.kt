/*
 * Active days and red counts; here daily_red_num arrives as a String, while RedTarget reads it as
 * an Int.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class RedTargetInfo(
    @SerializedName("active_days")
    val activeDays: Int,
    @SerializedName("daily_red_num")
    val dailyRedNum: String,
    @SerializedName("member_red_num")
    var memberRedNum: Int,
)
