package com.jy.tchbq.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jy.common.Tools
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankingDialogsTest : AppTest() {

    /** Both paged rankings: past the last page its rows stay, and 上一页 then shows the page before it. */
    @Test
    fun pastTheLastPageTheLastPageStays() {
        val home = home()
        for ((dialog, label) in listOf(ShangqizhongjiangDialog(home) to R.id.totalx, RenqizhiDialog(home, null) to R.id.pagenumber)) {
            Tools.showCommonDialog(home, dialog)
            val page = { dialog.findViewById<TextView>(label).text.toString() to dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount }
            waitUntil { page().first == "1/3" } // the stand-in's rankings, 10 a page
            repeat(2) { dialog.findViewById<View>(R.id.xiayiye).performClick() }
            val last = page()
            assertEquals("3/3", last.first)
            dialog.findViewById<View>(R.id.xiayiye).performClick()
            assertEquals(last, page())
            dialog.findViewById<View>(R.id.shangyiye).performClick()
            assertEquals("2/3" to 10, page())
            dialog.dismiss()
        }
    }

    /** Opened without a ranking, the popularity dialog fills the user's own row once it is fetched. */
    @Test
    fun fetchedPopularityFillsTheOwnRow() {
        val home = home()
        val dialog = RenqizhiDialog(home, null)
        Tools.showCommonDialog(home, dialog)
        waitUntil { dialog.renqiResp != null }
        val mine = dialog.renqiResp!!.member_rank_info
        val own = dialog.findViewById<View>(R.id.myselftlayout)
        assertEquals(listOf(mine.member_rank.toString(), mine.member_score.toString()),
            listOf(R.id.mingci, R.id.jifen).map { own.findViewById<TextView>(it).text.toString() })
    }
}
