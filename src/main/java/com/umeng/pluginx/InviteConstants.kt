/*
 * Holds string keys for share data, nickname and invite URL in a companion object.
 */
package com.umeng.pluginx

class InviteConstants {

    companion object {
        private const val SHARE_DATA_INFO = "share_data_info"
        val shareDataInfo get() = SHARE_DATA_INFO

        const val NICKNAME = "nickname"
        const val INVITE_URL = "invite_url"

    }


}
