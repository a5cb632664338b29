package com.jy.klgy.resp

import com.google.gson.annotations.SerializedName

/**
 * Gson model of one verification record; the property names keep the snake_case JSON keys, and
 * is_valid is an Int rather than a Boolean.
 */
data class VerifyRecordResp(
    @SerializedName("nickname")
    val nickname: String,
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("type_name")
    val type_name: String,
    @SerializedName("is_valid")
    val is_valid: Int,
    @SerializedName("created_at")
    val created_at: String
)
