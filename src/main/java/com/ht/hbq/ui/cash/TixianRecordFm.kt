/*
 * Lists CashRecordResp records in a fragment. initUI wires the back button and binds a vertical
 * RecyclerView to adapterData. initData later fetches the records through App.api.tixianRecord
 * under httpLoading and fills that same list. A successful empty result shows the noDataFl
 * placeholder and hides the list. A failed result or a thrown exception shows its message as a
 * toast.
 */
package com.ht.hbq.ui.cash

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.base.ext.httpLoading
import com.pelvonia.base.ui.OneFragment
import com.ht.hbq.R
import com.ht.hbq.resp.CashRecordResp
import com.jy.common.ext.gone
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.tchbq.App

class TixianRecordFm : OneFragment() {
    companion object {
        fun one():TixianRecordFm{
            return TixianRecordFm()
        }
    }
    override fun layoutId(): Int {
        return R.layout.fm_tixian_record
    }

    override fun viewId(): Int {
        return R.id.fm_tixian_record
    }
    /**
     * Shared by the row binder in initUI and the success callback in initData, and filled only by
     * that callback.
     */
    private val adapterData = ArrayList<CashRecordResp>()

    override fun initUI(view: View) {
        requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_back).noDoubleClick {
            close()
        }
        requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
            .vertical()
            .bindData(adapterData,R.layout.hbq_rv_tixian_record){
                    holder,record,position->
                    holder.setText(R.id.balance,"+"+record.balance)
                holder.setText(R.id.time,record.createTime.toString())
                holder.setText(R.id.cashStatusTv,record.status.toString())
                
                // Only the last row shows the no-more-data label. The else branch is needed
                // because recycled row views keep the visibility set for an earlier position.
                if (position==adapterData.size-1){
                    holder.getView<View>(R.id.no_more_data_tv).visibility=View.VISIBLE
                }else{
                    holder.getView<View>(R.id.no_more_data_tv).visibility=View.GONE
                }
            }
    }

    override fun initData() {
        httpLoading({
            App.api.tixianRecord()

        },{
            if (it.success()){
                if (it.data.isNullOrEmpty()){
                    requireView().findViewById<LinearLayout>(com.jy.tchbq.R.id.noDataFl).visible()
                    requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv).gone()
                }else{
                    requireView().findViewById<LinearLayout>(com.jy.tchbq.R.id.noDataFl).gone()
                    requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv).visible()
                    adapterData.addAll(it.data)
                    // The list was changed in place, so the adapter has to be told to redraw.
                    requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv).adapter?.notifyDataSetChanged()
                }
            }else{
                showToast(it.message)
            }

        },{
            it.printStackTrace()
            showToast(it.message)
        }
        )
    }
}
