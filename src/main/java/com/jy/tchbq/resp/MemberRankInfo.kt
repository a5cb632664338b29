/*
 * Holds member_rank and member_score integers, keyed in JSON by their property names.
 */
package com.jy.tchbq.resp

data class MemberRankInfo(
    val member_rank: Int,
    val member_score: Int
)
