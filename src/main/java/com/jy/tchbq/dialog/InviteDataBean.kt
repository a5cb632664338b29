/*
 * Holds the invited and needed invite counts as strings, unlike ApplyOrchardResp, which holds them
 * as integers.
 */
package com.jy.tchbq.dialog

data class InviteDataBean(
    val invited_num: String,
    val need_invite: String
)
