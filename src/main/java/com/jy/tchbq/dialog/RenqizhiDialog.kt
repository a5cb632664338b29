/*
 * Shows a popularity ranking in pages of ten, with the current user's own rank pinned in a
 * separate row. When a response is passed in, it is paged right away. Otherwise loadDatax fetches
 * it, then fills both the list and the user row. The previous and next buttons move index and call
 * loadData. loadData copies one slice of rank_list into adapterDataH, the list the RecyclerView
 * adapter is bound to.
 */
package com.jy.tchbq.dialog

import android.app.Activity
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jy.common.base.BaseDialog
import com.jy.common.ext.gone
import com.jy.common.ext.http
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.common.ext.visible
import com.jy.tchbq.App
import com.jy.tchbq.R
import com.jy.tchbq.resp.Rank
import com.jy.tchbq.resp.RenqiResp
import com.jy.utils.cache.CacheManager
import com.jy.utils.cache.SpManager

/**
 * renqiResp decides the start path in initUI, and loadDatax replaces it with fetched data.
 */
class RenqizhiDialog(activity: Activity,var renqiResp:RenqiResp?) : BaseDialog(activity) {
    override fun layoutId(): Int {
        return R.layout.hb_dialog_renqi
    }

    override fun initUI() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The binder reads adapterDataH, so rows change only when loadData refills that list and
        // notifies the adapter.
        recyclerView.vertical().bindData<Rank>(adapterDataH,R.layout.hb_dialog_renqi_item) { holder, t, position ->
            var mingciimg =holder.getView<ImageView>(R.id.mingci_img)
            var mingci=holder.getView<TextView>(R.id.mingci)
            // position is the row within the current page, so every page shows the medal images on
            // its first three rows, not only page one.
            if (position<3){
                mingciimg.visible()
                mingci.gone()
                if (position==0){
                    mingciimg.setImageResource(R.drawable.hb_rank_1)
                }
                if (position==1){
                    mingciimg.setImageResource(R.drawable.hb_rank_2)
                }
                if (position==2){
                    mingciimg.setImageResource(R.drawable.hb_rank_3)
                }

            }else{
                mingciimg.gone()
                mingci.visible()
            }
            // The number is set even when the text view is hidden, so a recycled row shows the
            // right value if it becomes visible again.
            mingci.text=(position+1).toString()
            var imageView=holder.getView<ImageView>(com.ht.hbq.R.id.head);
            Glide.with(imageView).load(t.avatar)
                    .circleCrop()
                    .into(imageView)
            holder.getView<TextView>(R.id.jiazu).text=t.nickname.toString()
            holder.getView<TextView>(R.id.jifen).text=t.score.toString()
        }
        findViewById<TextView>(R.id.shangyiye).setOnClickListener {
            // The guard stops index from going below page 0.
            if (index>0){
            index--
            loadData()
            }
        }
        findViewById<TextView>(R.id.xiayiye).setOnClickListener {
            // No upper bound here. loadData sets index back to the last page when it passes it.
            index++
            loadData()
        }

        if (renqiResp!=null){
            loadData()
        }else{
            loadDatax()
        }

        val close = findViewById<ImageView>(R.id.close)
        close.noDoubleClick {
            dismiss()
        }

        val myselftlayout=findViewById<LinearLayout>(R.id.myselftlayout)

        myselftlayout.setBackgroundResource(R.drawable.hbq_cgdt_bj_k_4)

        initmyselft()


    }

    /**
     * The whole user row is skipped while renqiResp is null, leaving the layout's defaults.
     */
    private fun initmyselft() {
        // 找到第一个LinearLayout中的TextView
        val firstLayoutTextView = findViewById<LinearLayout>(R.id.myselftlayout).findViewById<TextView>(R.id.mingci)
        // Filled from renqiResp: at initUI when it was given, else by loadDatax once it arrives.
        if (renqiResp!=null){
            firstLayoutTextView.text=renqiResp!!.member_rank_info.member_rank.toString()
            // 找到第一个LinearLayout中的TextView
            val jiazu = findViewById<LinearLayout>(R.id.myselftlayout).findViewById<TextView>(R.id.jiazu)
            // An empty saved nickname falls back to "userId-" followed by the cached user id.
            var nickname=SpManager.getString("nickname", "").toString()
            if (TextUtils.isEmpty(nickname)){
                jiazu.text="userId-"+CacheManager.getUserId()
            }else{
                jiazu.text=nickname
            }

            // 找到第一个LinearLayout中的TextView
            val jifen = findViewById<LinearLayout>(R.id.myselftlayout).findViewById<TextView>(R.id.jifen)
            jifen.text=renqiResp!!.member_rank_info.member_score.toString()
            var head=findViewById<LinearLayout>(R.id.myselftlayout).findViewById<ImageView>(com.ht.hbq.R.id.head)
            Glide.with(head).load(SpManager.getString("avatar", ""))
                    .circleCrop()
                    .into(head)
        }
    }

    val adapterDataH = arrayListOf<Rank>()
    /**
     * count is the page size, and totalPages stays 0 until loadData first sees a response.
     */
    var count=10
    var totalPages = 0
    var index = 0
    /**
     * Example with 25 ranks: total is 2 and the remainder is 5, so totalPages is 3. At index 2,
     * start is 20 and end is 30. Only 20 through 24 pass the size check, and the label reads
     * "3/3".
     */
    fun loadData() {
        if (renqiResp != null) {
            var start = index * count;
            var end = start + count;
            val rank_list = renqiResp!!.rank_list
             var    total =   rank_list.size / count
             // The page count is worked out once and then cached. With an empty rank_list it stays
             // 0, nothing is filled, and index becomes -1.
             if (totalPages==0){
                if (rank_list.size % count!=0){
                    totalPages =total + 1
                }else{
                    totalPages =total
                }
             }

           // A page is filled only when index is between 0 and totalPages - 1; past the last page, its rows stay.
           if (totalPages>=index+1){
                adapterDataH.clear()
                //  分页码
                findViewById<TextView>(R.id.pagenumber).text = (index + 1).toString()+"/"+totalPages


                if (index == totalPages) {
                    end = rank_list.size % count
                }
                // end may run past the list on the last page, so each index is checked against the
                // list size before it is read.
                for (i in start..end - 1) {
                    if (rank_list.size - 1 >= i) {
                        adapterDataH.add(rank_list[i])
                    }
                }

               // Rows only change after this notify, since adapterDataH was changed in place.
               findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                changetxtClor()


                if (totalPages>=index+1){
                    //  分页码
                    findViewById<TextView>(R.id.pagenumber).text = (index + 1).toString()+"/"+totalPages
                }else{
                    index=totalPages-1;
                }
            }else{
              index=totalPages-1;
            }


        }


    }

     fun changetxtClor() {
    }

    private fun loadDatax() {
        // On a failed response nothing is shown. A thrown error only prints its stack trace.
        http(this,{App.api.getPopularityRanking()},
                {
                    if (it.success()){
                        // The response is stored before loadData and initmyselft run, because both
                        // read renqiResp and do nothing while it is null.
                        this.renqiResp= it.data
                        loadData()
                        initmyselft()
                    }
                },{
            it.printStackTrace()
        })
    }

    override fun doAfterShow() {
        super.doAfterShow()

    }
}
