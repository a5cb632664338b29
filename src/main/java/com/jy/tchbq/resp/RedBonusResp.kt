/*
 * Wraps one Red_bonus, which Gson maps by the field name red_bonus.
 */
package com.jy.tchbq.resp

data class RedBonusResp(
    val red_bonus: Red_bonus
)
