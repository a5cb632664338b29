/*
 * Gson-bound pair of avatar and nickname strings, also nested inside MyVerifyResp.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class InvidateDetailResp(
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("nickname")
    val nickname: String
)
