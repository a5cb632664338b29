/*
 * When the ad video closes, hides loading and requests the reward, passing the current ad id, or
 * "-1" if none, and the click flag.
 */
package com.ht.hbq.ui.chat

import com.ht.hbq.bean.ChatFamilyMsgBean
import com.jiayou.ad.video.Call

class ChatJzqRewardCall(private val fragment: ChatJzqFragment, private val chatMsgBean: ChatFamilyMsgBean, private val position: Int) : Call {

    override fun back() {
        fragment.hideLoading()
        val adId = fragment.mAdVideo?.curAdId ?: "-1"
        fragment.requestVideoReward(adId, fragment.isClickVideo, chatMsgBean, position)
    }
}
