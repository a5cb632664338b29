package com.jy.common.base

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import com.jy.common.dialog.LoadProgressDialog

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Dialog base: on creation sets [layoutId] as content (full-width transparent window, layout
 * centred) and runs [initUI]. [doAfterShow] runs on every show; [onDismiss] then [doAfterDismiss]
 * on every dismissal. The same instance may be shown again.
 */
abstract class BaseDialog(activity: Activity) : Dialog(activity), CoroutineScope, LoadingInterface {

    val mActivity: Activity = activity

    val resources: Resources
        get() = context.resources

    private val scope = CoroutineScope(Dispatchers.Default)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private var loadingDialog: LoadProgressDialog? = null

    abstract fun layoutId(): Int

    abstract fun initUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreate()
    }

    /** Sets the content and runs [initUI]; an override calls super before reading views. */
    open fun onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A layout narrower than the window is centred unless it sets its own gravity.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        (root?.layoutParams as? FrameLayout.LayoutParams)?.let { if (it.gravity == -1) it.gravity = Gravity.CENTER }
        initUI()
    }

    override fun onStart() {
        super.onStart()
        doAfterShow()
    }

    override fun onStop() {
        super.onStop()
        onDismiss()
        doAfterDismiss()
    }

    open fun doAfterShow() {
    }

    open fun onDismiss() {
    }

    open fun doAfterDismiss() {
    }

    override fun showLoading() {
        val dialog = loadingDialog ?: LoadProgressDialog(mActivity).also { loadingDialog = it }
        if (!mActivity.isFinishing && !dialog.isShowing) dialog.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }
}
