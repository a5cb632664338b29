/*
 * Shows a list of Advance options with the user's currency and balance, and submits a request for
 * the one option the user selects. initData calls requestList, which fills the shared adapterData
 * list that the RecyclerView adapter draws and getSelectItem reads. Selection is held only in each
 * item's isSelected flag, set by row taps. The submit button first checks the share info's bind
 * state: when it is 1, requestTixian sends the selected item's id, a device id and the stored
 * location. Otherwise bindWx starts binding, and a successful bind reloads the list.
 */
package com.ht.hbq.ui.cash

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennolio.adupload.ADXTool
import com.pelvonia.base.ext.httpLoading
import com.pelvonia.base.ui.OneFragment
import com.ht.hbq.DataRepository
import com.ht.hbq.R
import com.ht.hbq.dialog.TixianHintDialog
import com.ht.hbq.resp.Advance
import com.ht.hbq.resp.TixianResp
import com.jiayou.ad.chaping.ChapingManager
import com.jy.common.dialog.OKDialog
import com.jy.common.ext.http
import com.jy.common.ext.invisible
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.rv.bindData
import com.jy.common.ext.rv.vertical
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.share.ShareDetailInfo
import com.jy.sm.SmManager
import com.jy.tchbq.App
import com.jy.tchbq.ui.fm.RenQiFragment
import com.jy.utils.cache.SpManager
import com.jy.wechat.WeChatBindBack
import com.jy.wechat.WeChatManager

class TixianFm : OneFragment() {
    override fun layoutId(): Int {
        return R.layout.fm_tixian
    }

    override fun viewId(): Int {
        return R.id.fm_tixian
    }

    override fun initUI(view: View) {
        ChapingManager.showChaping(mActivity)
        val fl_back = requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_back)
        fl_back.noDoubleClick {
            close()
        }
        val tv_tixianxuzhi = requireView().findViewById<TextView>(com.jy.tchbq.R.id.tv_tixianxuzhi)
        tv_tixianxuzhi.noDoubleClick {
            // The dialog shows the multi-line notice held in the companion constant tixianxuzhi.
            showBaseDialog(OKDialog(mActivity, tixianxuzhi, "确定"))
        }
        val tv_record = requireView().findViewById<TextView>(com.jy.tchbq.R.id.tv_record)
        tv_record.noDoubleClick {
            open(TixianRecordFm.one())
        }

        val btn_submit = requireView().findViewById<Button>(com.jy.tchbq.R.id.btn_submit)
        // Loading is hidden as soon as the share info returns. is_bind equal to 1 goes on to the
        // request, and any other value goes to binding. After a bind the user has to tap submit
        // again, because bindWx only reloads the list.
        btn_submit.noDoubleClick {
            showLoading()
            ShareDetailInfo.getShareDataInfo {
                hideLoading()
                if (it.is_bind == 1) {
                    requestTixian()
                } else {
                    bindWx()
                }
            }
        }
        val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
        // The adapter is bound to the adapterData list itself. So code that changes that list and
        // then calls notifyDataSetChanged redraws the rows.
        rv.vertical(3).bindData(adapterData, R.layout.hbq_rv_tixian) { holderHelper, bean, position ->
            val tv_money = holderHelper.getView<TextView>(R.id.tv_money)
            tv_money.text = bean.balance + "元"
            val fl_bg = holderHelper.getView<View>(R.id.fl_bg)
            val tv_num = holderHelper.getView<TextView>(R.id.tv_num)
            // The selection style is applied first. The tag check below can then override the
            // background and colour for used-up items.
            if (bean.isSelected) {
                fl_bg.setBackgroundResource(R.drawable.hbq_tx_bjkk_3)
                tv_money.setTextColor(Color.parseColor("#22A054"))
            } else {
                fl_bg.setBackgroundResource(R.drawable.hbq_tx_bjkk_4)
                tv_money.setTextColor(Color.parseColor("#4B4B4B"))
            }

            // An empty tag hides the count, and the tap handler below also refuses to select such
            // an item.
            if (TextUtils.isEmpty(bean.tag)) {
                tv_num.invisible()
            } else {
                // items whose remaining count is zero are shown as unavailable
                if (bean.tag.contains(usedUp)) {
                    tv_num.invisible()
                    fl_bg.setBackgroundResource(R.drawable.hbq_tx_bjkk_40)
                    tv_money.setTextColor(Color.parseColor("#4B4B4B"))
                } else {
                    tv_num.visible()
                    tv_num.text = bean.tag.toString()
                }
            }
            // Selection changes only for an item that is not yet selected and whose tag is
            // non-empty and not used up. For example, "10次" can be picked but "0次" cannot.
            // Clearing every flag before setting this one keeps at most one item selected. The
            // whole list is refreshed because two rows change at once.
            holderHelper.convertView.noDoubleClick {
                if (!bean.isSelected && !TextUtils.isEmpty(bean.tag) && !bean.tag.contains(usedUp)) {
                    adapterData.forEach {
                        it.isSelected = false
                    }
                    bean.isSelected = true
                    val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
                    rv.adapter?.notifyDataSetChanged()
                }
            }
        }

    }

    override fun initData() {
        requestList()
    }

    override fun onResumeCurrent() {
        super.onResumeCurrent()
        ADXTool.showRedPack(mActivity) { }
    }

    /**
     * This is shared by the adapter, refreshUi and getSelectItem.
     */
    private val adapterData = arrayListOf<Advance>()
    fun requestList() {
        // A response that is not a success shows its message as a toast. A thrown error prints its
        // stack and shows its message as a toast too.
        httpLoading({
            App.api.withdrawIndex()
        }, {
            if (it.success()) {
                mTixianResp = it.data
                refreshUi(it.data)
            } else {
                showToast(it.message)
            }
        }, {
            it.printStackTrace()
            showToast(it.message)
        })
    }

    private var mTixianResp: TixianResp? = null
    private fun refreshUi(resp: TixianResp) {
        val memberCurrencyInfo = resp.memberCurrencyInfo
        // The repository is reset before moneyStr is read two steps below.
        DataRepository.instance().resetCoinMoney(memberCurrencyInfo.currencyNum, memberCurrencyInfo.balance)
        val tv_coin = requireView().findViewById<TextView>(com.jy.tchbq.R.id.tv_coin)
        tv_coin.text = memberCurrencyInfo.currencyNum.toString()
        val tv_money = requireView().findViewById<TextView>(com.jy.tchbq.R.id.tv_money)
        tv_money.text = "≈" + DataRepository.instance().moneyStr + "元"

        // The whole list is replaced by the server's items, so the previously selected objects are
        // dropped.
        adapterData.clear()
        adapterData.addAll(resp.advanceList)
        val rv = requireView().findViewById<RecyclerView>(com.jy.tchbq.R.id.rv)
        rv.adapter?.notifyDataSetChanged()
    }

    /**
     * This returns the first selected item, or null when nothing is selected or the list is empty.
     */
    private fun getSelectItem(): Advance? {
        adapterData.forEach {
            if (it.isSelected) {
                return it
            }
        }
        return null
    }

    fun requestTixian() {
        val selectItem = getSelectItem()
        if (selectItem == null) {
            showToast("请先选择提现商品")
            return
        }
        // An item that cannot be requested sends nothing. Its alert_desc is shown only when it is
        // non-empty, and otherwise the tap has no visible effect.
        if (selectItem.isCan) {
            showLoading()
            // The device id arrives through a callback. Loading stays visible until the request's
            // success or error branch hides it.
            SmManager.getSmDevicesId(object : SmManager.CallBack {
                override fun back(smId: String?) {
                    http({
                        val advanceId = selectItem.id
                        val deviceId = smId!!
                        // lng and lat fall back to empty strings when they were never saved.
                        var lng = SpManager.getString("lng", "")
                        var lat = SpManager.getString("lat", "")
                        App.api.tixian(advanceId, deviceId, lng, lat)
                    }, {
                        hideLoading()
                        if (it.success()) {
                            // The list is reloaded after a successful request so the balance and
                            // item tags are refreshed.
                            requestList()
                            // The flag defaults to true and is saved as false before the dialog
                            // opens. So the hint dialog appears only after the first successful
                            // request on this install, and the plain message dialog appears after
                            // that.
                            val hbq_first_tixian = SpManager.getBoolean("hbq_first_tixian", true)
                            if (hbq_first_tixian) {
                                SpManager.save("hbq_first_tixian", false)
                                showBaseDialog(TixianHintDialog(mActivity) {
                                    open(RenQiFragment())
                                })
                            } else {
                                showBaseDialog(OKDialog(mActivity, it.message, "继续赚钱"))
                            }
                        } else {
                            showBaseDialog(OKDialog(mActivity, it.message, "确定"))
                        }
                    }, {
                        hideLoading()
                        it.printStackTrace()
                        showToast(it.message)
                    })
                }
            })


        } else {
            if (!TextUtils.isEmpty(selectItem.alert_desc)) {
                showBaseDialog(OKDialog(mActivity, selectItem.alert_desc, "确定"))
            }
        }

    }

    /**
     * Only a successful bind clears the cached share data and reloads the list. A failed bind does
     * nothing.
     */
    fun bindWx() {
        WeChatManager.bind(mActivity, object : WeChatBindBack {
            override fun back(success: Boolean) {
                if (success) {
                    ShareDetailInfo.clearData()
                    requestList()
                }
            }
        })
    }


    companion object {
        const val tixianxuzhi = "1、同一设备只能绑定一个微信号，绑定后不能重复绑定其他账号。\n" +
                "2、提现申请将于1-7个工作日审核，审核通过即可到账，请耐心等待。\n" +
                "3、对于平台判定存在作弊等违规行为的用户，平台有权采取适当行为规范用户操作。"

        /** A tag with no uses left: "0次" with no digit before it ("10次" still has uses). */
        private val usedUp = Regex("(?<!\\d)0次")

        /**
         * This creates a new fragment instance with no arguments.
         */
        fun one(): TixianFm {
            return TixianFm()
        }
    }

}
