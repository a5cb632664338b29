/*
 * Holds one withdrawal option from the server, plus an isSelect flag the grid screen toggles
 * locally.
 */
package com.fennolio.sharelib

import com.google.gson.annotations.SerializedName

data class TixianResp(

    @SerializedName("balance")
    val balance: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("realBalance")
    val realBalance: Double,
    var isSelect: Boolean = false
)
