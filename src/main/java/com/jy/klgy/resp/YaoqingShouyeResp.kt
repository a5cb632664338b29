package com.jy.klgy.resp

import com.google.gson.annotations.SerializedName

/**
 * Top-level Gson response; myFriend and myParent may be null, and myParent is a var, so it can be
 * replaced after parsing.
 */
data class YaoqingShouyeResp(
    @SerializedName("my_friend")
    val myFriend: MyFriend?,
    @SerializedName("my_parent")
    var myParent: MyParent?,
    @SerializedName("my_profit")
    val myProfit: MyProfit
)
