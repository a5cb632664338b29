/*
 * Offers a rewarded video ad in a dialog; when the ad closes, the dialog asks the server for the
 * reward and reports back through block. The video button shows a loading state, and each ad
 * callback hides it; only the close callback also calls requestx with the ad's id, dismisses, and
 * calls block(true). requestx adds the returned bonus to DataRepository and copies any bank info
 * into the stored packet config.
 */
package com.jy.tchbq.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout

import com.ht.hbq.DataRepository
import com.jiayou.ad.video.AdVideo
import com.jiayou.ad.video.Call
import com.jy.common.base.BaseDialog
import com.jy.common.ext.http
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.tchbq.App
import com.jy.tchbq.R
import com.jy.utils.um.Report

/**
 * block is called only with true in this dialog, after the ad closes; the close button dismisses
 * without calling it.
 */
class TilibuzuDialog(activity: Activity, val block: ((close: Boolean) -> Unit)) :
    BaseDialog(activity) {
    override fun layoutId() = R.layout.hb_dialog_tilibuzu


    override fun initUI() {

        findViewById<ImageView>(R.id.close).noDoubleClick { this@TilibuzuDialog.dismiss() }

        findViewById<LinearLayout>(R.id.seevideo).noDoubleClick {
            showLoading()
            var adVideo = AdVideo(mActivity, "shipin-tilibuzu", false)
            adVideo.setErrorCallback(object : Call {
                override fun back() {
                    hideLoading()
                }
            })
            adVideo.setCloseCallback(object : Call {
                override fun back() {
                    hideLoading()
                    // curAdId is read when the ad closes and sent as the reward request's ad id;
                    // block(true) below runs without waiting for that request's result.
                    requestx(adVideo.curAdId)
                    dismiss()
                    block(true)

                }
            })
            adVideo.setExposureCall(object : Call {
                override fun back() {
                    hideLoading()
                }
            })
            adVideo.playVideo()

        }
        // The event is reported each time the dialog's UI is set up, before any ad is watched.
        Report.onEvent("cglqtl", "闯关_领取体力")
    }

    fun requestx(adId: String) {
        http({
            App.api.getRedPacket(adId, "see_video", "receive_spirit")
        }, {
            if (it.success()) {
                val mData = it.data
                val mRedBonus = it.data.redBonus
                mRedBonus?.let { bonus ->
                    DataRepository.instance()
                        .addRewardNum(bonus.bonusBalance, bonus.bonus)
                    // Bank info is copied only when both the stored config and the response's
                    // bankInfo are non-null.
                    DataRepository.instance().mPacketConfigResp?.let { config ->
                        mData.bankInfo?.let { bankInfo ->
                            config.bank_data = bankInfo
                        }
                    }

                }

            } else {
                showToast(it.message)
            }
        }, {
            it.printStackTrace()
            showToast(it.message)
        })
    }

    override fun doAfterDismiss() {
        super.doAfterDismiss()
    }
}
