/*
 * Red packet reply in which bank_info and red_bonus may each be null, so check both.
 */
package com.ht.hbq.resp

import com.google.gson.annotations.SerializedName

data class RedPacketResp(
    @SerializedName("bank_info")
    val bankInfo: CunqianuanResp?,
    @SerializedName("red_bonus")
    val redBonus: RedBonus?
)
