package com.jy.common.resp

import com.google.gson.annotations.SerializedName

/**
 * The update check's answer (`GET /api_v2/app/checkUpdate`): the newest version's name, its notes,
 * whether the update is forced (1) and the URL of its APK (absolute, or a path on the server).
 */
class UpdateApkBean(
    val version: String? = null,
    val version_code: Int = 0,
    val desc: String? = null,
    val url: String? = null,
    @SerializedName("is_force") private val force: Int = 0
) {
    fun is_force(): Int = force
}
