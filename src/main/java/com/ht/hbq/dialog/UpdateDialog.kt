/*
 * Shows an update prompt built from an UpdateApkBean and starts the download through UpdateTool.
 * When is_force() is 1, the cancel button is hidden and tapping ok shows a toast and downloads
 * with no callback. Otherwise the button row is swapped for a progress row that a DownloadCallBack
 * keeps updated. The ok label reads install or upgrade, depending on whether UpdateTool reports
 * the APK as already present.
 */
package com.ht.hbq.dialog

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jy.common.base.BaseDialog
import com.jy.common.callback.DownloadCallBack
import com.jy.common.ext.gone
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.common.resp.UpdateApkBean
import com.jy.common.tool.UpdateTool
import com.jy.tchbq.R
import com.jy.utils.um.Report

class UpdateDialog(activity: Activity,private val updateBean: UpdateApkBean): BaseDialog(activity) {
    override fun layoutId(): Int {
        return com.ht.hbq.R.layout.dialog_update
    }

    override fun initUI() {
        findViewById<TextView>(R.id.tv_cancel).noDoubleClick {
            dismiss()
        }
        // Cancel is shown only when is_force() is not 1, so a forced update cannot be dismissed
        // with this button.
        if (updateBean.is_force() != 1){
            findViewById<TextView>(R.id.tv_cancel).visible()
        }else{
            findViewById<TextView>(R.id.tv_cancel).gone()
        }
        findViewById<TextView>(R.id.tv_version).text = "v${updateBean.version}"
        findViewById<TextView>(R.id.tv_content).text = updateBean.desc.toString()

        // This is a var because the progress callback sets it to true once a download reaches 100,
        // so a later tap leaves the button row in place.
        var apkExists = UpdateTool.isApkExists(updateBean)
        if (apkExists){
            findViewById<TextView>(R.id.tv_ok).text = "立即安装"
        }else{
            findViewById<TextView>(R.id.tv_ok).text = "立即升级"
        }

        findViewById<TextView>(R.id.tv_ok).noDoubleClick {
            Report.onEvent("lijigengxin","立即更新")
            if (updateBean.is_force() == 1){
                showToast("后台下载中，请稍后~")
                UpdateTool.update(mActivity,updateBean)
            }else{
                // If the APK is already present, update is still called, but the layout stays on
                // the button row instead of showing progress.
                if (!apkExists){
                    findViewById<LinearLayout>(R.id.ll_btn).gone()
                    findViewById<LinearLayout>(R.id.ll_pl).visible()
                }
                UpdateTool.update(mActivity,updateBean,object : DownloadCallBack{
                    // On failure, the button row comes back, so the user can tap ok again to
                    // retry.
                    override fun onError() {
                        showToast("下载失败，请重试~")
                        findViewById<LinearLayout>(R.id.ll_btn).visible()
                        findViewById<LinearLayout>(R.id.ll_pl).gone()
                    }

                    override fun progress(progress: Int) {
                        findViewById<TextView>(R.id.tv_pb).text = "下载中：$progress%"
                        findViewById<ProgressBar>(R.id.pb).progress = progress
                        // At 100 or more, the button row returns with an "install now" label, and
                        // apkExists becomes true.
                        if (progress >= 100){
                            apkExists = true
                            findViewById<LinearLayout>(R.id.ll_btn).visible()
                            findViewById<LinearLayout>(R.id.ll_pl).gone()
                            findViewById<TextView>(R.id.tv_ok).text = "立即安装"
                        }
                    }
                })
            }

        }
    }
}
