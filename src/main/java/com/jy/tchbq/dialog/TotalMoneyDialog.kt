package com.jy.tchbq.dialog

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.tchbq.R

class TotalMoneyDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * Rows shown by the list, in display order. Only addData fills it, giving nine rows: ranks 1
     * to 5 one by one, then the ranges 6-10, 11-20, 21-50 and 51-100.
     */
    val adapterDataH = arrayListOf<Beanx>()

    override fun initUI() {
        val close = findViewById<LinearLayout>(R.id.close)
        close.noDoubleClick {
            dismiss()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.vertical()
            .bindData(adapterDataH, R.layout.hb_zongjiangjin_item) { holder, item, position ->


                val mingci = holder.getView<TextView>(R.id.mingcix)
                mingci.text = item.mingci
                val jiangli = holder.getView<TextView>(com.ht.hbq.R.id.jiangli)
                jiangli.text = item.money

            }
        // The list is bound while still empty and filled only here, so the adapter must be told
        // the data changed or no rows appear.
        addData()
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun addData() {
        adapterDataH.add(
            Beanx(
                "第1名", "500元"
            )
        )
        adapterDataH.add(
            Beanx(
                "第2名", "300元"
            )
        )
        adapterDataH.add(
            Beanx(
                "第3名", "160元"
            )
        )
        adapterDataH.add(
            Beanx(
                "第4名", "90元"
            )
        )
        adapterDataH.add(
            Beanx(
                "第5名", "50元"
            )
        )
        adapterDataH.add(
            Beanx(
                "第6-10名", "30元"
            )
        )
        adapterDataH.add(
            Beanx(
                "第11-20名", "20元"
            )
        )
        adapterDataH.add(
            Beanx(
                "第21-50名", "10元"
            )
        )
        adapterDataH.add(
            Beanx(
                "第51-100名", "5元"
            )
        )
    }

    override fun layoutId(): Int {
        return R.layout.hb_dialog_zongjiangjin
    }

    /**
     * Both fields are shown verbatim. money is display text that includes its unit and is never
     * parsed as a number.
     */
    class Beanx(
        val mingci: String,
        val money: String
    )

}
