package com.jy.tchbq.ui.fm

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jy.common.ext.noDoubleClick
import com.jy.tchbq.R
import com.pelvonia.base.ui.OneFragment

/**
 * The account cancellation agreement, opened from LogoutAccountFm.
 */
class ZhuxiaoXieyiFm : OneFragment() {
    override fun viewId(): Int = R.id.fm_zhuxiao_xieyi
    override fun layoutId(): Int = R.layout.fm_zhuxiao_xieyi

    override fun initUI(view: View) {
        requireView().findViewById<FrameLayout>(R.id.fl_back).noDoubleClick {
            close()
        }
        requireView().findViewById<TextView>(R.id.tv_xieyi_content).text =
            "1. 注销账号前，请确认账号内的余额、红包券等权益已处理完毕，注销后将无法找回。\n\n" +
                    "2. 注销后，账号的个人资料、邀请关系、提现记录等数据将被删除，且不可恢复。\n\n" +
                    "3. 注销申请提交后，账号将无法再次登录和使用。\n\n" +
                    "4. 如在注销前存在未完成的提现申请，注销后该申请将自动取消。\n\n" +
                    "5. 点击“确认注销”即表示您已阅读并同意本协议。"
    }

    override fun initData() {
    }

    companion object {
        fun one(): ZhuxiaoXieyiFm = ZhuxiaoXieyiFm()
    }
}
