/*
 * Holds two integer counts: invites already made and invites still needed.
 */
package com.jy.tchbq.dialog

data class ApplyOrchardResp(val invited_num: Int,
                            val need_invite: Int)
