/*
 * Gson-mapped invite-detail response: avatar URL, invite id and URL, nickname, and an integer bind
 * flag.
 */
package com.jy.share

import com.google.gson.annotations.SerializedName

data class ShareDataInfo(
    @SerializedName("headimgurl")
    val headimgurl:String,
    @SerializedName("invite_id")
    val inviteId:String,
    @SerializedName("invite_url")
    val inviteUrl : String,
    @SerializedName("nickname")
    val nickname : String,

    @SerializedName("is_bind")
    val is_bind : Int
){

}
