/*
 * Holds a user record read by Gson; @SerializedName binds each property to its snake_case JSON
 * key, such as api_token to apiToken.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("api_token")
    val apiToken: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("headimgurl")
    val headimgurl: String,
    @SerializedName("is_new")
    val isNew: Boolean,
    @SerializedName("new_balance")
    val newBalance: Int,
    @SerializedName("nickname")
    val nickname: String,
    @SerializedName("uid")
    val uid: String
)
