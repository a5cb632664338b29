/*
 * One rule entry of id, type, amount and weight, each read from its same-named JSON key.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class Rule(
    @SerializedName("amount")
    val amount: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: Int,
    @SerializedName("weight")
    val weight: Int
)
