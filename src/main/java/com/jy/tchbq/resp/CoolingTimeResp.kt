package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

/**
 * Answer of getCoolingTime: the server's clock in epoch seconds.
 */
data class CoolingTimeResp(
    @SerializedName("cur_time")
    val curTime: Long
)
