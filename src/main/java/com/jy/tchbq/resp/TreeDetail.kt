package com.jy.tchbq.resp

/**
 * The user's tree: amount is the apples collected so far.
 */
data class TreeDetail(
    val amount: Int
)
