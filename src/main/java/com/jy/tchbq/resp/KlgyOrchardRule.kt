/*
 * Holds an AdvanceRule list and a must_one_level integer; with no SerializedName, the JSON keys
 * are the property names.
 */
package com.jy.tchbq.resp

data class KlgyOrchardRule(
    val real_rule: ArrayList<AdvanceRule>,
    val must_one_level: Int
)
