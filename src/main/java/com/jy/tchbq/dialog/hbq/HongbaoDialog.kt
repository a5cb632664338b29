package com.jy.tchbq.dialog.hbq

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ht.hbq.bean.ChatMsgBean
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick
import com.jy.tchbq.R

/**
 * The red packet to open: shows who sent it and its greeting. "開" dismisses and runs block
 * (the caller plays the video and claims the packet); close only dismisses.
 */
class HongbaoDialog(
    activity: Activity,
    private val chatType: Int,
    private val bean: ChatMsgBean,
    private val block: () -> Unit
) : BaseDialog(activity) {

    override fun layoutId(): Int = R.layout.dialog_hongbao_open

    override fun initUI() {
        // Chat type 1 carries avatar URLs; the others name a PNG under assets/picture.
        val avatar = if (chatType == 1) bean.head else "file:///android_asset/picture/${bean.head}.png"
        val ivAvatar = findViewById<ImageView>(R.id.iv_hb_avatar)
        Glide.with(ivAvatar).load(avatar).circleCrop().into(ivAvatar)
        findViewById<TextView>(R.id.tv_hb_sender).text = "${bean.nickname}的红包"
        findViewById<TextView>(R.id.tv_hb_close).noDoubleClick {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_hb_open).noDoubleClick {
            dismiss()
            block()
        }
    }
}
