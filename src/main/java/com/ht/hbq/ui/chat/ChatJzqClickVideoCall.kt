package com.ht.hbq.ui.chat

import com.jiayou.ad.video.Call

class ChatJzqClickVideoCall(private val fragment: ChatJzqFragment) : Call {

    /**
     * Hides the loading state and marks the reward as click-sourced, so this video's reward request
     * sends "click".
     */
    override fun back() {
        fragment.hideLoading()
        fragment.isClickVideo = true
    }
}
