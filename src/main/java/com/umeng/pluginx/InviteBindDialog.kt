/*
 * Binds the current user to an inviter in two steps: the first submit parses the typed code and
 * fetches that inviter's detail, then swaps the layout to a confirm view showing avatar and
 * nickname. The second submit sends the bind request. The nullable inviterDetail field picks the
 * step for each click, and inviterId, set in the first step, is reused by bindInviter. After a
 * successful bind, the stored detail goes to the caller's callback and the dialog closes.
 */
package com.umeng.pluginx

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jy.tchbq.resp.InvidateDetailResp
import com.fennolio.sharelib.R
import com.bumptech.glide.Glide
import com.jy.common.base.BaseDialog
import com.jy.common.ext.gone
import com.jy.common.ext.httpLoading
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.utils.bean.RespJson
import com.jy.utils.cache.CacheManager
import com.jy.utils.um.Report
import kotlinx.android.synthetic.main.dialog_yaoqingren.*

class InviteBindDialog(activity: Activity, private val bindSuccessBlock: (InvidateDetailResp) ->  Unit) : BaseDialog(activity) {

    // Null while the dialog is on the input step; a successful detail request fills it, and from
    // then on submit binds.
    private var inviterDetail: InvidateDetailResp? = null
    // Holds the parsed code for bindInviter; stays 0 until a code parses.
    private var inviterId = 0L
    override fun layoutId(): Int = R.layout.dialog_yaoqingren


    override fun initUI() {
        noDoubleClick(v_close) {
            dismiss()
        }
        noDoubleClick(tv_submit) {
            val oldInviterDetail = inviterDetail
            //第一次进来 先拿到邀请人的个人详情，并展示
            if (oldInviterDetail == null) {
                val inputCode = et_code.text.toString()
                // Empty text does nothing here, and the text watcher keeps the button disabled in
                // that case.
                if (inputCode.isNotEmpty()) {
                    try {
                        // Non-digit or out-of-range input such as "12a" or a 20-digit code throws
                        // here, and the catch below shows the invalid-code toast.
                        inviterId = inputCode.toLong()
                        //不能填写自己的ID
                        if (inputCode == CacheManager.getUserId()) {
                            showToast("不能填写自己的邀请码")
                            et_code.setText("")
                            return@noDoubleClick
                        } else {
                            httpLoading({ ApiClient.api.getInviteDetailById(inviterId) }, {resp->
                                if (resp.success()) {
                                    // Storing the detail moves the dialog to the confirm step, so
                                    // the next submit click goes to bindInviter.
                                    inviterDetail = resp.data
                                    //填写邀请码 表示用户是 手动输入邀请码上报的
                                    Report.onEvent("yaoqingclicktianxie","邀请_填写邀请码成功")
                                    //第二步 将主界面 改为确认绑定的样式，展示邀请人信息
                                    tv_title.text = "绑定邀请人"
                                    tv_submit.text = "确认"
                                    ll_input_verify_code.gone()
                                    ll_confirm.visible()
                                    // Loads the avatar URL from the response into the image view,
                                    // cropped to a circle.
                                    Glide.with(iv_avatar).asBitmap().circleCrop().load(resp.data.avatar).into(iv_avatar)
                                    tv_nickname.text = "${resp.data.nickname}"
                                    //将第二步的标识设置为2
                                    tv_submit.tag = "2"
                                } else {
                                    showToast(resp.message)
                                }
                            }, {
                                // On a failed request inviterDetail stays null, so the next click
                                // retries the lookup.
                                it.printStackTrace()
                                showToast(it.message)
                            })
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        showToast("请输入正确的邀请码")
                    }
                }

            } else {
                //第三步 绑定界面 点击确认
                bindInviter()
            }
        }
        et_code.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as empty, so the button is disabled.
                updateSubmitState(s?.toString() ?: "")
            }
        })
    }

    // Empty text gives the gray background and a disabled button; any text enables it with the
    // normal background.
    private fun updateSubmitState(code: String) {
        if (TextUtils.isEmpty(code)) {
            tv_submit.setBackgroundResource(R.drawable.shape_gray_r_20)
            tv_submit.isEnabled = false
        } else {
            tv_submit.setBackgroundResource(R.drawable.shape_common_btn_20)
            tv_submit.isEnabled = true
        }
    }

    // The server message is shown whether or not the bind succeeds; the callback and dismiss run
    // only on success, and the callback gets the detail fetched in the first step.
    private fun bindInviter() {
        httpLoading({  ApiClient.api.addInvite(inviterId) }, {
            showToast(it.message)
            if(it.success()){
                inviterDetail?.let { bindSuccessBlock(it) }
                dismiss()
            }
        }, {
            it.printStackTrace()
            showToast(it.message)
        })
    }
}
