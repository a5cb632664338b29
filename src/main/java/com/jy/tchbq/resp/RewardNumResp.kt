/*
 * Holds a reward count; as a plain class it gets no generated equals or copy.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

class RewardNumResp(
    @SerializedName("reward_num")
    val reward_num: Int
)
