/*
 * Shows the cached balance and a three-column grid of withdrawal options fetched from the server,
 * and lets the user pick one. The grid binding and the network callback share tixianList. The
 * callback refills it and preselects the first item. A tap clears every flag and sets the tapped
 * one. Both then redraw the grid. A header action opens the withdrawal record screen, and the
 * close view finishes the activity.
 */
package com.fennolio.sharelib

import android.content.Context
import android.content.Intent
import android.view.View

import com.jy.common.BaseApplication
import com.jy.common.base.BaseActivity
import com.jy.common.ext.httpLoading
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.common.ext.showToast
import com.jy.utils.cache.SpManager
import com.umeng.pluginx.ApiClient
import kotlinx.android.synthetic.main.act_tixian.*

class TixianActivity : BaseActivity() {
    override fun initData() {
        moneyTv.text = SpManager.getString("mymoney", "0")
        rv.vertical(3).bindData(tixianList, R.layout.item_tixian) { holder, bean, position ->
            holder.setText(R.id.money, "${bean.balance}元")
            // The background follows isSelect, so a change in selection shows only after the
            // adapter rebinds.
            holder.getView<View>(R.id.bgLl).setBackgroundResource(if (bean.isSelect) R.drawable.shape_tixian_sel else R.drawable.shape_cash_item)
            // The application may adjust each item view; without ShareInterface the call is
            // skipped.
            if (BaseApplication.getBaseApplication() is ShareInterface) {
                (BaseApplication.getBaseApplication() as ShareInterface).shareTixianItem(bean, holder.itemView)
            }
            holder.getView<View>(R.id.rootFl).noDoubleClick {
                // Clearing every flag first keeps a single selection: tapping the third of three
                // items leaves only it selected.
                tixianList.forEach { it.isSelect = false }
                bean.isSelect = true
                // A full refresh is used because the previously selected item, anywhere in the
                // list, must redraw too.
                rv.adapter?.notifyDataSetChanged()
            }

        }


        // Load the selectable withdrawal options; the first one is preselected
        httpLoading({ ApiClient.api.getWithdrawConfig() }, {
            if (it.success()) {
                // Clearing before adding keeps a repeated load from duplicating options.
                tixianList.clear()
                tixianList.addAll(it.data)
                // An empty response leaves nothing selected.
                if (tixianList.size > 0) {
                    tixianList[0].isSelect = true
                }
                rv.adapter?.notifyDataSetChanged()
            } else {
                showToast(this, it.message)
            }

        }, {
            it.printStackTrace()
            showToast(this, it.message)
        })
    }

    override fun initUI() {
        close_v.noDoubleClick {
            finish()
        }
        tv_tixian_mingxi.noDoubleClick {
            TixianRecordActivity.jump(mActivity)

        }
    }

    // This mutable list is handed to bindData, changed in place, and followed by an adapter
    // notify.
    private val tixianList = arrayListOf<TixianResp>()
    override fun layoutId(): Int {
        return R.layout.act_tixian
    }

    companion object {
        fun jump(context: Context) {
            context.startActivity(Intent(context, TixianActivity::class.java))
        }
    }
}
