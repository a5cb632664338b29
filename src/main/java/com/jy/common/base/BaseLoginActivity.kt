package com.jy.common.base

import com.jy.common.ext.showToast
import com.jy.sm.SmManager
import com.jy.wechat.WeChatManager

/**
 * Login screen base: [login] (tourist, by this device's id) and [wechatLogin] (by a WeChat
 * authorisation code) both end in [requestToken] with what the server identifies the user by.
 * Loading shows from the tap until the subclass hides it.
 */
abstract class BaseLoginActivity : BaseActivity() {

    /** Asks the server for a token: [map] holds "device_id" (tourist) or "code" (WeChat). */
    abstract fun requestToken(map: HashMap<String, String>)

    /** Tourist login. */
    fun login() {
        showLoading()
        SmManager.getSmDevicesId(object : SmManager.CallBack {
            override fun back(smId: String?) {
                runOnUiThread { send("device_id", smId) }
            }
        })
    }

    /** Login through WeChat authorisation. */
    fun wechatLogin() {
        showLoading()
        WeChatManager.login(this, object : WeChatManager.LoginBack {
            override fun back(code: String?) {
                runOnUiThread { send("code", code) }
            }
        })
    }

    private fun send(key: String, value: String?) {
        if (value.isNullOrEmpty()) {
            hideLoading()
            showToast("登录失败，请重试")
            return
        }
        requestToken(hashMapOf(key to value))
    }
}
