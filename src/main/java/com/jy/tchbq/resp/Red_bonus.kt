/*
 * Holds the bonus as an Int and the balance as a String, both mapped by field name.
 */
package com.jy.tchbq.resp

data class Red_bonus(
    val bonus: Int,
    val bonus_balance: String
)
