/*
 * Hides the fragment's loading state when an ad video is shown or fails.
 */
package com.ht.hbq.ui.chat

import com.jiayou.ad.video.Call

class ChatJzqHideLoadingCall(private val fragment: ChatJzqFragment): Call {
    override fun back() {
        fragment.hideLoading()
    }
}
