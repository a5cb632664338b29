package com.jy.common.base

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.jy.common.dialog.LoadProgressDialog

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * Activity base: sets [layoutId] as content, then runs [initUI] and [initData]. Requests started
 * through it are cancelled when it is destroyed.
 */
abstract class BaseActivity : FragmentActivity(), CoroutineScope, LoadingInterface {

    val mActivity: BaseActivity
        get() = this

    private val scope = CoroutineScope(Dispatchers.Default)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private var loadingDialog: LoadProgressDialog? = null

    abstract fun layoutId(): Int

    abstract fun initUI()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        AppManager.getAppManager().add(this)
        initUI()
        initData()
    }

    override fun onDestroy() {
        hideLoading()
        AppManager.getAppManager().remove(this)
        cancel()
        super.onDestroy()
    }

    override fun showLoading() {
        val dialog = loadingDialog ?: LoadProgressDialog(this).also { loadingDialog = it }
        if (!isFinishing && !dialog.isShowing) dialog.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }
}
