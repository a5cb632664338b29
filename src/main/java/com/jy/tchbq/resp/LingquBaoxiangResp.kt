/*
 * Gson-bound response with a nullable nexBox read from nex_box, plus four integers; type and
 * amount have no annotation, so their JSON keys are their property names.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class LingquBaoxiangResp(
    @SerializedName("nex_box")
    val nexBox: Box?,
    @SerializedName("water_drop")
    val water_drop : Int,
    @SerializedName("receive_num")
    val receiveNum: Int,
    val type : Int,
    val amount : Int
)
