/*
 * Shows withdrawal records as system messages on a chat-style screen. initUI hides the bottom bar
 * and money area, wires the back button, and binds adapterData to the RecyclerView. initData
 * fetches records from App.api.tixianRecord, appends them to that same list and refreshes the
 * adapter, which must already be bound or the notify is skipped.
 */
package com.ht.hbq.ui.chat

import android.view.View
import com.pelvonia.base.ext.httpLoading
import com.pelvonia.base.ui.OneFragment
import com.ht.hbq.R
import com.ht.hbq.resp.CashRecordResp
import com.jy.common.ext.gone
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.common.ext.showToast
import com.jy.tchbq.App
import kotlinx.android.synthetic.main.fm_chat.*

class ChatNoticeFm : OneFragment() {

    companion object {
        fun one(): ChatNoticeFm = ChatNoticeFm()
    }

    private val adapterData = arrayListOf<CashRecordResp>()

    override fun initUI(view: View) {
        tv_title.text = "系统消息"
        ll_bootom.gone()
        fl_money.gone()
        fl_back.noDoubleClick { close() }
        rv.vertical().bindData(adapterData, R.layout.hbq_rv_chat_notice) { holder, bean, _ ->
            holder.setText(R.id.tv_time, "${bean.createTime}")
            // Only the status "审核中" gets the pending text; any other status is shown as a finished
            // withdrawal.
            if (bean.status.equals("审核中")) {
                holder.setText(R.id.tv_title, "已提交申请")
                holder.setText(R.id.tv_msg, "您提交的提现${bean.balance}申请正在处理，最晚1个工作日内转入您的微信账号")
            } else {
                holder.setText(R.id.tv_title, "提现成功")
                holder.setText(R.id.tv_msg, "恭喜您，您提现的${bean.balance}已转入您的微信账号")
            }
        }
    }

    /**
     * 进来的时候加载数据
     */
    override fun initData() {
        httpLoading({
            App.api.tixianRecord()
        }, {
            if (it.success()) {
                // A null or empty result only shows a toast and leaves the list untouched.
                if (it.data.isNullOrEmpty()) {
                    showToast("暂无消息")
                } else {
                    // Records are appended, not replaced, so running this again adds duplicates.
                    adapterData.addAll(it.data!!)
                    rv.adapter?.notifyDataSetChanged()
                    // The list is non-empty here, so size - 1 is a valid index for the last
                    // record.
                    rv.scrollToPosition(adapterData.size - 1)
                }
            } else {
                showToast(it.message)
            }
        }, {
            it.printStackTrace()
            showToast(it.message)
        })
    }

    override fun layoutId(): Int = R.layout.fm_chat

    override fun viewId(): Int = R.id.ll_root
}
