/*
 * Gson maps each annotated field from the JSON key given in @SerializedName.
 */
package com.ht.hbq.resp

import com.google.gson.annotations.SerializedName

/**
 * alert_desc has no annotation, so its property name is the key; condition is typed Any, and
 * isSelected is mutable.
 */
data class Advance(
    @SerializedName("allow_time")
    val allowTime: Int,
    @SerializedName("balance")
    val balance: String,
    @SerializedName("condition")
    val condition: Any,
    @SerializedName("currency_num")
    val currencyNum: Int,
    @SerializedName("enable")
    val enable: Int,
    @SerializedName("goods_type")
    val goodsType: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("index")
    val index: Int,
    @SerializedName("is_can")
    val isCan: Boolean,
    @SerializedName("tag")
    val tag: String,
    val alert_desc: String,
    var isSelected: Boolean = false
)
