/*
 * Gson-bound pair of integers, lucky_type and lucky_value, read from keys of the same names.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class LuckyReward(
    @SerializedName("lucky_type")
    val lucky_type:Int,
    @SerializedName("lucky_value")
    val lucky_value:Int
)
