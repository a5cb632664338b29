/*
 * Gson-bound response carrying a sign_day string and an integer amount.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class HomeFinishResp(
    @SerializedName("sign_day")
    val sign_day: String,
    @SerializedName("amount")
    val amount: Int
)
