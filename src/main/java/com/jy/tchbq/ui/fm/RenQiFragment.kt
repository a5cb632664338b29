/*
 * Shows the user's score screen with the cached nickname and avatar, a placeholder score, and
 * buttons for ranking, sharing and FLZXActivity. loadData fetches the popularity ranking, keeps
 * the response in renqiResp for RenqizhiDialog, and replaces the score and message text. Page
 * entry and the ranking and share taps are each reported through Report.onEvent.
 */
package com.jy.tchbq.ui.fm

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fennolio.adupload.UI3.FLZXActivity
import com.pelvonia.base.ui.OneFragment
import com.bumptech.glide.Glide
import com.jy.common.Tools
import com.jy.common.ext.http
import com.jy.common.ext.noDoubleClick
import com.jy.tchbq.App
import com.jy.tchbq.R
import com.jy.tchbq.dialog.RenqizhiDialog
import com.jy.tchbq.resp.RenqiResp
import com.jy.utils.cache.SpManager
import com.jy.utils.um.Report
import com.galtevel.dogand.dialog.ShareDialog

class RenQiFragment : OneFragment() {
    override fun viewId(): Int = R.id.act_renqi
    override fun layoutId(): Int = R.layout.act_renqi
    override fun initData() {

    }

    /**
     * Stays null until getPopularityRanking succeeds, so opening the ranking dialog before then
     * passes null.
     */
    var renqiResp : RenqiResp? = null

    override fun initUI(view: View) {
        requireView().findViewById<ImageView>(R.id.close_v).noDoubleClick {
            close()
        }
        val nickname = "${SpManager.getString("nickname", "")}"
        // This text remains if the request fails or success() returns false, because only the
        // success branch overwrites it.
        requireView().findViewById<TextView>(R.id.renqi_tv).text = "200"
        requireView().findViewById<TextView>(R.id.nickname).text = nickname
        Glide.with(requireView().findViewById<ImageView>(R.id.head))
            .load(SpManager.getString("avatar", ""))
            .circleCrop().into(requireView().findViewById<ImageView>(R.id.head))
        requireView().findViewById<TextView>(R.id.qianwangwancheng).noDoubleClick {
            FLZXActivity.start(mActivity)
        }

        requireView().findViewById<TextView>(R.id.paihangbang).noDoubleClick {
            Report.onEvent("hyzph","好运值_排行榜")
            Tools.showCommonDialog(mActivity, RenqizhiDialog(mActivity,renqiResp))


        }
        loadData()


        requireView().findViewById<ImageView>(R.id.fenxiang).noDoubleClick {
            Report.onEvent("hyzfx","好运值_分享")
            Tools.showCommonDialog(mActivity, ShareDialog(mActivity))
        }
        Report.onEvent("hyzjr","好运值_进入页面")
    }

    private fun loadData() {
        http(suspend = {
            App.api.getPopularityRanking()

        }, success = {
            if (it.success()) {
                renqiResp = it.data
                requireView().findViewById<TextView>(R.id.renqi_tv).text = "${it.data.member_rank_info.member_score}"
                // max ends as the highest score in rank_list, or 0 for an empty list. The gap is
                // clamped at 0: max 500 with member_score 320 shows 180, while member_score 600
                // shows 0.
                var max = 0
                it.data.rank_list.forEach {
                    if (max < it.score)max = it.score
                }
                val goDiff = max -  it.data.member_rank_info.member_score

                requireView().findViewById<TextView>(R.id.renqi_tv_msg).text = "你的人气值低于99%的用户比人气王低${if(goDiff > 0) goDiff else 0}"
            }
        }, error={

        })
    }

}
