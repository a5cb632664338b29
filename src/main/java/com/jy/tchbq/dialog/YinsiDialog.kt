package com.jy.tchbq.dialog

import android.app.Activity
import android.text.Html
import android.widget.TextView
import com.jy.common.Tools
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick
import com.jy.tchbq.R
import com.jy.tchbq.ui.H6Activity
import com.jy.utils.cache.SpManager

class YinsiDialog(
    baseActivity: Activity,
    val block: () -> Unit
) : BaseDialog(baseActivity) {

    override fun initUI() {
        val tvcontent = findViewById<TextView>(R.id.tv_1)
        tvcontent.text = """亲爱的用户，欢迎你信任并使用同城红包群鸿图-赚钱极速版，我们依据相关法律制定了《用户协议》与《隐私政策》帮助你了解我们手机、使用、存储和共享个人信息的情况，请你在点击之前仔细阅读并充分理解相关条款，其中重点条款已为你标注，方便你了解自己的相关权利，我们将通过《隐私政策》向你说明：
1、你在使用我们产品或服务时，将会提供与具体功能相关的个人信息（可能涉及地理位置、读取通讯录、运动记录等），如您不希望开启相关功能，可停止使用对应服务，我们将不会开启与用户使用的服务无关的功能。当我们要将信息用于本策略未载明的其它用途时，会事先征求您的同意。
2、我们可能会申请位置权限，用于向您推荐可能感兴趣的信息。仅通过IP地址确定城市区县，不会获取手机精确位置信息。
3、当我们要将基于特定目的收集而来的信息用户其它目的时，会事先征求您的同意。您在注册软件账号或使用服务的过程种，向我们提供的相关个人信息，例如真实姓名、手机号码、电子邮件、IP地址（下称个人信息）等，我们将采取必要措施保护您的个人信息的安全。
上述权限以及存储空间、GPS等敏感权限均不会默认或强制开启收集信息

"""

        val message = """请确保你已满18岁并认真阅读《用户协议》和《隐私政策》。点击同意表示你已阅读并同意全部条款。为保障你的账号安全及内容存储，请授权我们使用设备信息、存储权限。设备信息仅用于生成设备号。"""
        Html.fromHtml(message)

        val yonghuxieyi = findViewById<TextView>(R.id.tv_yonghuxieyi)
        yonghuxieyi.noDoubleClick {
            H6Activity.jump(
                mActivity,
                "http://www.policy-host.example/api_v2/sett/ues?package=com.ht.hbq"
            )
        }

        val yinsizhengce = findViewById<TextView>(R.id.tv_yinsizhengce)
        yinsizhengce.noDoubleClick {
            H6Activity.jump(mActivity, "http://www.policy-host.example/api_v2/sett/pri?package=com.ht.hbq")
        }

        val tvNo = findViewById<TextView>(R.id.tv_no)
        // Declining never saves the flag and never calls block. It swaps this dialog for the
        // follow-up prompt.
        tvNo.noDoubleClick {
            dismiss()
            Tools.showCommonDialog(mActivity, YinsiNoDialog(mActivity, block))
        }

        val tvYes = findViewById<TextView>(R.id.tv_yes)
        tvYes.noDoubleClick {
            dismiss()
            // The flag is saved before block runs, so code in block that reads "is_agree_yinsi"
            // already sees true. block runs only on this agree path.
            SpManager.save("is_agree_yinsi", true)
            block.invoke()
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_yinsi
    }

}
