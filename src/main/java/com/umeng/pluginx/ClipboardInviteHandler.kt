/*
 * Reads the clipboard and, when it holds a key-prefixed inviter ID, reports that ID to the invite
 * endpoint on a background coroutine, then clears the clipboard if the server reports success.
 */
package com.umeng.pluginx

import android.text.TextUtils
import com.jy.common.Tools
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClipboardInviteHandler {
    fun checkClipboard(key: String) {
        try {
            // 尝试从剪贴板读取
            val clip = Tools.readPaste()
            if (TextUtils.isEmpty(clip)) return
            // Any text without the exact "key:" prefix is ignored silently.
            if (!clip.startsWith(key + ":")) {
                return
            }

            // 剪贴板内容格式为 "key:邀请人ID"
            val parts = clip.split(":")
            // For "k:42", parts[1] is "42". A non-numeric ID throws NumberFormatException, which
            // the outer catch absorbs.
            val inviteId = parts[1].toLong()
            // Network errors inside the coroutine reach this handler, not the outer catch.
            GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
                val resp = ApiClient.api.addInvite(inviteId)
                if (resp.success()) {
                    // 成功后清除剪贴板
                    Tools.copy("")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
