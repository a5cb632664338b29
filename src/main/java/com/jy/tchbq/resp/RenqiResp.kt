/*
 * Pairs a MemberRankInfo with a list of Rank entries, mapped by field names.
 */
package com.jy.tchbq.resp

data class RenqiResp(
    val member_rank_info: MemberRankInfo,
    val rank_list: List<Rank>
)
