/*
 * Holds the water response read by Gson, with each property bound to its JSON key by
 * @SerializedName.
 */
package com.jy.tchbq.resp

import com.google.gson.annotations.SerializedName

data class WaterResp(
    @SerializedName("box_data")
    val boxData: BoxData?,
    @SerializedName("my_water")
    val myWater: Int,
    @SerializedName("today_can_grant")
    val todayCanGrant: Int,
    @SerializedName("tomorrow_can_grant")
    val tomorrowCanGrant: Int,
    @SerializedName("tree_water")
    val treeWater: Int,
    @SerializedName("upgrade_data")
    val upgradeData: UpgradeData?,
    @SerializedName("red_target")
    val red_target: RedTarget?,
    @SerializedName("show_video")
    val showVideo: Boolean,
    @SerializedName("lucky_reward")
    val lucky_reward: LuckyReward,
)
