/*
 * Wraps one SaveWater result under the JSON field name save_water.
 */
package com.jy.tchbq.resp

data class ReportLookResp(
    val save_water: SaveWater
)
