/*
 * Holds the current and yesterday rankings, each a list of RankListResp rows.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class RankResp(
    @SerializedName("current_ranking")
    val current_ranking: List<RankListResp>,
    @SerializedName("yesterday_ranking")
    val yesterday_ranking: List<RankListResp>
)
