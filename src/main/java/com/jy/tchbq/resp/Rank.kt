/*
 * One ranking entry of avatar, member_id, nickname and score, mapped by property names.
 */
package com.jy.tchbq.resp

data class Rank(
    val avatar: String,
    val member_id: Int,
    val nickname: String,
    val score: Int
)
