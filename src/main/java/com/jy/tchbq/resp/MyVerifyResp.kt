/*
 * Gson-bound response with lowerCount and lowestCount integers and a myParent InvidateDetailResp
 * that is nullable and can be reassigned after parsing.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class MyVerifyResp(
    @SerializedName("lowerCount")
    val lowerCount: Int,
    @SerializedName("lowestCount")
    val lowestCount: Int,
    @SerializedName("myParent")
    var myParent: InvidateDetailResp?
)
