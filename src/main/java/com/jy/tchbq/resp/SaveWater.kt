/*
 * Reward outcome with message, status flag, water amount and today's reward count.
 */
package com.jy.tchbq.resp

data class SaveWater(

    val msg: String,
    val reward_status: Boolean,
    val reward_water: Int,
    val today_reward_num: Int
)
