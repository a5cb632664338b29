/*
 * Builds the invite screen: initData requests the invite summary through httpLoading, and on
 * success renderResp fills in the invite code, friend count with up to three avatars, profit
 * totals and the master (shifu) section. initUI wires the tap handlers and fills avatarViews,
 * which renderResp indexes, so initUI must have run before a response is rendered. shouyeResp
 * keeps the last rendered response so the master row can choose between reloading and offering to
 * bind an invite code.
 */
package com.fennolio.sharelib

import android.content.Context
import android.content.Intent
import android.text.Html
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jy.tchbq.ui.H6Activity
import com.jy.common.BaseApplication
import com.jy.common.Tools
import com.jy.common.base.BaseActivity
import com.jy.common.ext.httpLoading
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.klgy.resp.YaoqingShouyeResp
import com.jy.share.ShareDetailInfo
import com.jy.utils.cache.CacheManager
import com.jy.utils.cache.SpManager
import com.jy.utils.call.CallBack
import com.jy.utils.um.Report
import com.umeng.pluginx.ApiClient
import com.umeng.pluginx.InviteBindDialog
import com.umeng.pluginx.InviteExplainDialog
import kotlin.math.min

class YaoqingActivity : BaseActivity() {

    companion object {
        fun jump(context: Context) {
            context.startActivity(Intent(context, YaoqingActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.act_yaoqing
    }

    /**
     * Stays null until a successful load reaches renderResp; the master-row tap reads it.
     */
    private var shouyeResp: YaoqingShouyeResp? = null
    /**
     * Holds the three friend-avatar slots in on-screen order, filled by initUI.
     */
    private val avatarViews = arrayListOf<ImageView>()

    override fun initData() {
        // The three lambdas are the request, the result handler and the error handler. A server
        // reply with success() false shows its message, and a thrown error is printed and its
        // message shown.
        httpLoading(this, {
            ApiClient.api.getInviteLists()
        }, {
            if (it.success()) {
                renderResp(it.data)
            } else {
                showToast(this, it.message)
            }
        }, {
            it.printStackTrace()
            showToast(this, it.message)
        })
    }

    private fun renderResp(resp: YaoqingShouyeResp) {
        // Stores the withdrawable amount under "mymoney" before any view is touched.
        SpManager.save("mymoney", resp.myProfit.amount)
        shouyeResp = resp
        // The invite code shown is the user id, the same value the copy button puts on the
        // clipboard.
        findViewById<TextView>(R.id.tv_verify_code).text = "我的邀请码：${CacheManager.getUserId()}"
        //好友数
        val myFriend = resp.myFriend
        if (myFriend != null) {
            findViewById<TextView>(R.id.tv_friend_num).text = "好友数：${myFriend.count}"
            val friendAvatars = myFriend.friend
            if (!friendAvatars.isNullOrEmpty()) {
                // With 5 friends, max is 3 and slots 0 to 2 are shown. With 2 friends, only slots
                // 0 and 1 are shown, and the third keeps whatever state the layout or an earlier
                // render left.
                val max = min(3, friendAvatars.size)
                for (i in 0 until max) {
                    avatarViews[i].visible()
                    Glide.with(mActivity).asBitmap().circleCrop()
                        .placeholder(R.drawable.share_xhead_img)
                        .load(friendAvatars[i])
                        .into(avatarViews[i])
                }
            }
        }
        //当前总收益
        findViewById<TextView>(R.id.income_detail_tv).text = "${resp.myProfit.sumProfit}"
        //今日收益
        findViewById<TextView>(R.id.income_detail_tv_1).text = "${resp.myProfit.todayProfit}"

        val shifu = resp.myParent
        //师傅
        if (shifu == null) { //没有师傅
            findViewById<TextView>(R.id.tv_shifu_hint).text = "暂无师傅"
            findViewById<TextView>(R.id.tv_shifu_info).text = "填写邀请码"
            findViewById<ImageView>(R.id.iv_shifu_avatar).setImageResource(R.drawable.default_head)
        } else {//有师傅
            findViewById<TextView>(R.id.tv_shifu_hint).text = "我的师傅"
            Glide.with(mActivity).asBitmap().circleCrop()
                .placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
                .load(shifu.headimgurl)
                .into(findViewById<ImageView>(R.id.iv_shifu_avatar))
            // Html.fromHtml renders the master's invite count and total profit in bold red inside
            // the sentence.
            findViewById<TextView>(R.id.tv_shifu_info).text = Html.fromHtml("他邀请了<b><font color=\'#FF5C5C\'>${shifu.count}</font></b>人，累积收益<b><font color=\'#FF5C5C\'>${shifu.sumProfit}</font></b>元")
        }
    }

    override fun initUI() {
        findViewById<ImageView>(R.id.close_v).noDoubleClick {
            finish()
        }

        //我要提现
        findViewById<TextView>(R.id.tv_tx).noDoubleClick {
            Report.onEvent("yaoqingclicktixian", "邀请_点击我要去提现")
            TixianActivity.jump(mActivity)
        }

        //复制邀请码
        findViewById<TextView>(R.id.tv_copy).noDoubleClick {
            Report.onEvent("yaoqingclickfuzhi", "邀请_点击复制邀请码")
            Tools.copy(CacheManager.getUserId())
            showToast(this, "复制成功")
        }


        findViewById<LinearLayout>(R.id.currentTotalIncome).noDoubleClick {
            Tools.showCommonDialog(
                mActivity,
                InviteExplainDialog(mActivity, false)
            )
        }

        //邀请好友
        findViewById<TextView>(R.id.tv_yaoqinghaoyou).noDoubleClick {
            Report.onEvent("yaoqingclickyaoqing", "邀请_点击邀请好友")
            // The lambda receives the share data, and only its inviteUrl is shared to WeChat; the
            // share callback does nothing.
            ShareDetailInfo.getShareDataInfo {
                Report.onEvent("yaoqingjinruyemian", "邀请_进入页面")
                ShareUtils.shareWx(mActivity, it.inviteUrl, object : CallBack {
                    override fun back() {
                    }
                })
            }
        }
        // Clearing first keeps the list at exactly three slots if initUI runs again.
        avatarViews.clear()
        avatarViews.add(findViewById(R.id.iv_avatar_1))
        avatarViews.add(findViewById(R.id.iv_avatar_2))
        avatarViews.add(findViewById(R.id.iv_avatar_3))

        //收益说明
        findViewById<LinearLayout>(R.id.ll_profile_explain).noDoubleClick {
            Report.onEvent("yaoqingclickshouyi", "邀请_点击收益说明")
            // The explanation page opens only when the application implements ShareInterface;
            // otherwise the tap only reports the event.
            BaseApplication.getBaseApplication().let {
                if (it is ShareInterface) {
                    val url = it.shouyingshuomingUrl()
                    H6Activity.jump(this, url)

                }
            }
        }

        //师傅
        findViewById<LinearLayout>(R.id.ll_shifu).noDoubleClick {
            // If no response has loaded yet, the tap retries the request. If the user has no
            // master, the bind dialog opens and reloads the data after binding. If a master
            // already exists, the tap does nothing.
            if (shouyeResp == null) {
                initData()
            } else {
                if (shouyeResp?.myParent == null) {
                    Tools.showCommonDialog(
                        mActivity,
                        InviteBindDialog(mActivity) {
                            initData()
                        }
                    )
                }
            }

        }

        //邀请记录
        findViewById<LinearLayout>(R.id.ll_verify_friend).noDoubleClick {
            Report.onEvent("yaoqingclickjilu", "邀请_进入邀请记录页面")
            // Opens the invite-record page after reporting the event.
            VerifyRecordActivity.jump(this)
        }
    }
}
