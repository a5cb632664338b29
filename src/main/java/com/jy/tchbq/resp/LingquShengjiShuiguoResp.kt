/*
 * Gson-bound response carrying receive_num and total_num as two integers.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class LingquShengjiShuiguoResp(
    @SerializedName("receive_num")
    val receiveNum: Int,
    @SerializedName("total_num")
    val totalNum: Int
)
