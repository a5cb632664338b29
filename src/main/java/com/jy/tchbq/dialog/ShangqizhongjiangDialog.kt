/*
 * Shows a paged ranking list in a dialog: the whole list is fetched once, each entry is tagged
 * with its rank, and pages of count rows are copied into the list the RecyclerView shows. initUI
 * binds the row layout to adapterDataH, wires the previous and next buttons to change index and
 * call loadData, and starts the fetch through loadDatax. loadDatax fills allData and then calls
 * loadData, which works out the page total once and refills adapterDataH for the current index.
 * The adapter reads only adapterDataH, so every page change goes through loadData, which clears,
 * refills and notifies it.
 */
package com.jy.tchbq.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jy.common.base.BaseDialog
import com.jy.common.ext.gone
import com.jy.common.ext.http
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.common.ext.visible
import com.jy.tchbq.App
import com.jy.tchbq.R
import com.jy.tchbq.resp.RankListResp

class ShangqizhongjiangDialog(activity: Activity) : BaseDialog(activity) {
    /**
     * Rows of the page on screen; the adapter is bound to this list, so it is cleared and refilled
     * rather than replaced.
     */
    val adapterDataH = ArrayList<RankListResp>()
    /**
     * Full ranking from the server; pages are cut from it by index and count.
     */
    val allData = java.util.ArrayList<RankListResp>()
    override fun layoutId() = R.layout.dialog_shangqizhongjiang

    // 当前页数
    var index: Int = 0

    var count: Int = 10

    //总页数
    var totalPages: Int = 0

    override fun initUI() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.vertical().bindData(
            adapterDataH,
            R.layout.center_item_dialog
        ) { holder, bean, position ->
            val mingci_img = holder.getView(R.id.mingci_img) as ImageView
            val mingci = holder.getView(R.id.mingci) as TextView
            // postion is the 0-based rank set in loadDatax, so ranks 0 to 2 get a medal image
            // instead of the number.
            if (bean.postion < 3) {
                mingci_img.visible() //名次图标
                mingci.gone()
                when (bean.postion) {
                    0 -> mingci_img.setImageResource(R.drawable.hb_rank_1)
                    1 -> mingci_img.setImageResource(R.drawable.hb_rank_2)
                    2 -> mingci_img.setImageResource(R.drawable.hb_rank_3)
                }
            } else {
                mingci_img.gone()
                mingci.visible()
            }
            // The rank is shown 1-based, e.g. postion 4 shows 5, and the text is set even when the
            // view is hidden.
            mingci.text = (bean.postion + 1).toString()

            bean.avatar.let {
                val avatar = holder.getView(com.ht.hbq.R.id.head) as ImageView
                Glide.with(avatar).load(it).circleCrop().into(avatar)
            }

            bean.nickname.let {
                (holder.getView(R.id.jiazu) as TextView).text = it.toString()
            }

            bean.score.let {
                (holder.getView(R.id.jifen) as TextView).text = it.toString()
            }

            bean.bonus.let {
                (holder.getView(com.ht.hbq.R.id.jiangli) as TextView).text = it.toString()
            }
        }

        findViewById<TextView>(R.id.shangyiye).setOnClickListener {
            if (index > 0) {
                index--
                loadData()
            }
        }

        findViewById<TextView>(R.id.xiayiye).setOnClickListener {
            // There is no upper bound here; loadData moves index back if it passes the last page.
            index++
            loadData()
        }

        loadDatax()
        findViewById<ImageView>(R.id.close).setOnClickListener {
            this.dismiss()
        }


        changetxtClor()

    }

    override fun doAfterShow() {
        super.doAfterShow()

    }


    private fun loadDatax() {
        http(
            request = {
                App.api.getPassRanking(2)
            },
            success = {
                if (it.success()) {
                    adapterDataH.clear()


                    // Ranks come from list order, so entry i is shown as place i + 1.
                    it.data.yesterday_ranking.forEachIndexed { i, resp ->
                        resp.postion = i
                    }

                    allData.addAll(it.data.yesterday_ranking)
                    loadData()


                }
            },
            failed = { it.printStackTrace() }
        )
    }


    fun loadData() {
        var start = index * count
        var end = ((index + 1) * count)
        var total = allData.size / count
        // totalPages is worked out only while it is 0, so once data is loaded it is kept; e.g. 23
        // entries at count 10 give 23 / 10 = 2, plus 1 for the remainder, so 3 pages.
        if (totalPages == 0) {
            if (allData.size % count != 0) {
                total += 1
                totalPages = total
            } else {
                totalPages = total
            }
        }

        // 大于最后一页，则设置为最后一页
        if (totalPages >= index + 1) {
            adapterDataH.clear()
            findViewById<TextView>(R.id.totalx).setText("" + (index + 1) + "/" + totalPages)


            if (index == totalPages) {
                //加载 剩余数据
                end = allData.size % count
            }
            //拼接前端展示的数据
            run loop@{
                (start until end).forEach() {
                    // end can pass the list size on the last page, and this check trims it; e.g.
                    // page index 2 of 23 entries takes 20 to 22 out of the range 20 until 30.
                    if (allData.size - 1 >= it) {
                        adapterDataH.add(allData[it])
                    }
                }
            }

            findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()


            changetxtClor()

        } else {
            // On an out-of-range page, the last page's rows stay and index moves back to the last
            // page. With no data, totalPages is 0 and index stays 0.
            index = maxOf(totalPages - 1, 0)
        }



    }


    fun changetxtClor() {
    }


}
