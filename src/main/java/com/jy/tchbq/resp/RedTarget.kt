/*
 * Member and daily red counts, both var so they can change after parsing.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class RedTarget(
    @SerializedName("member_red_num")
    var member_red_num: Int,
    @SerializedName("daily_red_num")
    var daily_red_num: Int
)
