/*
 * Holds a record whose fields are mapped by Gson, with empty defaults.
 */
package com.ht.hbq.resp

import com.google.gson.annotations.SerializedName

/**
 * isShowFooter has no JSON key and is a mutable flag.
 */
data class CashRecordResp(
    @SerializedName("balance")
    val balance: String = "",
    @SerializedName("created_at")
    val createTime: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("status")
    val status: String = ""
,var isShowFooter :Boolean = false
)
