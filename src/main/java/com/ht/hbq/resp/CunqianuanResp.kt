/*
 * Maps the yesterday_bonus and today_bonus JSON integers into mutable properties.
 */
package com.ht.hbq.resp

import com.google.gson.annotations.SerializedName

data class CunqianuanResp(
    @SerializedName("yesterday_bonus")
    var yesterday_bonus: Int,@SerializedName("today_bonus")
    var today_bonus: Int)
