/*
 * Combines the advance_list entries with a non-null MemberCurrencyInfo that holds the balance and
 * currency_num.
 */
package com.ht.hbq.resp

import com.google.gson.annotations.SerializedName

data class TixianResp(
    @SerializedName("advance_list")
    val advanceList: List<Advance>,
    @SerializedName("member_currency_info")
    val memberCurrencyInfo: MemberCurrencyInfo
)
