/*
 * Shows a list of verification records fetched from the server, each with an avatar, nickname,
 * time, type and activation status. The RecyclerView adapter is bound once to the records list,
 * and initData later appends the fetched records to that same list and refreshes the adapter.
 */
package com.fennolio.sharelib

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jy.common.Tools
import com.jy.common.base.BaseActivity
import com.jy.common.ext.gone
import com.jy.common.ext.httpLoading
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.common.ext.rv.ViewHolder
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.klgy.resp.VerifyRecordResp
import com.jy.utils.bean.RespJson
import com.umeng.pluginx.ApiClient
import com.umeng.pluginx.InviteExplainDialog
import kotlinx.android.synthetic.main.act_verify_code.*

class VerifyRecordActivity : BaseActivity() {

    companion object {
        fun jump(context: Context) {
            val intent = Intent(context, VerifyRecordActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.act_verify_code
    }

    override fun initUI() {
        close_v.setOnClickListener { finish() }

        // The adapter holds the records list itself, so rows appear only after initData mutates
        // that list and notifies the adapter.
        rv.vertical().bindData<VerifyRecordResp>(records, R.layout.item_verify_record) { holder, record, pos ->
            val avatarView = holder.getView<ImageView>(R.id.iv_avatar)
            // Avatars are cropped to a circle, and the placeholder drawable is used when loading
            // fails.
            Glide.with(mActivity)
                .asBitmap()
                .circleCrop()
                .load(record.avatar)
                .error(R.drawable.share_xhead_img)
                .into(avatarView)
            holder.setText(R.id.tv_nickname, record.nickname.toString())
            holder.setText(R.id.tv_time, record.created_at.toString())
            holder.setText(R.id.tv_verify_type, record.type_name.toString())
            val howView = holder.getView<TextView>(R.id.tv_how_jihuo)
            howView.noDoubleClick {
                Tools.showCommonDialog(mActivity, InviteExplainDialog(mActivity))
            }
            // The activation hint is only shown for records that are not yet activated
            val jihuo = if (record.is_valid == 1) {
                howView.gone()
                "已激活"
            } else {
                howView.visible()
                "待激活"
            }
            holder.setText(R.id.tv_jihuo_status, jihuo)
        }
    }

    // The list is never replaced, only appended to, so the adapter's reference stays valid.
    private val records = arrayListOf<VerifyRecordResp>()
    override fun initData() {
        // A failed response shows its message as a toast, while a thrown error is printed and
        // shown as a toast.
        httpLoading({ ApiClient.api.getMyFriends() }, {
            if (it.success()) {
                records.addAll(it.data)
                // Each success appends to any rows already present, and the refresh is skipped
                // when no adapter is set.
                rv.adapter?.notifyDataSetChanged()
            } else showToast(it.message)
        }, { it.printStackTrace();showToast(it.message) })
    }
}
