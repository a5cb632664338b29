package com.jy.tchbq.resp

/**
 * One withdraw step of the orchard rule: need_num apples give reward_num yuan; button_type 2 means
 * the step can be exchanged.
 */
data class AdvanceRule(
    val need_num: Int,
    val reward_num: String,
    val button_type: Int
)
