/*
 * Fragment counterpart of OneActivity. It takes the host activity and sets status bar text color
 * in onAttach. It registers with EventBus in onCreateView and calls initUI then initData in
 * onViewCreated. onDestroyView unregisters, cancels child coroutines, clears Rx disposables and
 * hides loading, so these steps repeat for each new view. Loading here shows at once, and ad
 * callbacks are the OneFragment*Call classes.
 */
package com.pelvonia.base.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jiayou.ad.video.AdVideo
import com.jy.common.Tools
import com.jy.common.base.BaseDialog
import com.jy.common.base.LoadingInterface
import com.jy.common.dialog.LoadProgressDialog
import com.jy.utils.utils.StatusBars

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren

import org.greenrobot.eventbus.EventBus

abstract class OneFragment : BFragment(), CoroutineScope, LoadingInterface {
    private var rootView: View? = null
    fun resetStatusBarColor() {
        StatusBars.setStatusBarTextColor(mActivity, isDark())
    }

    private var mCompositeDisposable: CompositeDisposable? = null

    fun rxRun(block: () -> Disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable?.add(block())
    }

    /**
     * Assigned in onAttach by casting the context, so a host that is not an Activity throws
     * ClassCastException there.
     */
    lateinit var mActivity: Activity

    lateinit var mFragment: OneFragment

    fun addDisposable(disposable: Disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable?.add(disposable)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
        mFragment = this
        resetStatusBarColor()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Paired with the unregister in onDestroyView, so each view lifecycle registers exactly
        // once.
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this)
        }
        // attachToRoot is false, so the view is returned without being added to container.
        val mView = LayoutInflater.from(mActivity).inflate(
            layoutId(),
            container, false
        )
        rootView = mView
        return mView
    }

    abstract fun initUI(view: View)

    abstract fun initData()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        initData()
    }

    override fun onDestroyView() {
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        // Stops coroutines launched through this fragment; the scope stays open for a recreated view.
        coroutineContext.cancelChildren()
        // clear() disposes current subscriptions but keeps the composite usable for the next view.
        mCompositeDisposable?.clear()
        hideLoading()
        super.onDestroyView()
    }

    /**
     * Unlike the activity version, there is no timer: the dialog shows immediately unless the host
     * is finishing.
     */
    override fun showLoading() {
        if (loadingPopView == null) {
            loadingPopView = LoadProgressDialog(mActivity)
        }
        try {
            if (!mActivity.isFinishing) {
                loadingPopView?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var loadingPopView: LoadProgressDialog? = null

    /**
     * Only dismisses. The dialog instance is kept and shown again by the next showLoading.
     */
    override fun hideLoading() {
        loadingPopView?.dismiss()
    }

    /**
     *  是否监听eventbus
     */
    open fun isRegisterEventBus(): Boolean = false

    open fun isDark(): Boolean {
        return true
    }

    private val scope = CoroutineScope(Dispatchers.Default)

    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * The host activity is passed to AdVideo. Each callback object keeps a reference to this
     * fragment so it can hide loading.
     */
    fun playVideo(adPostion: String, isFullVideo: Boolean, block: (Boolean) -> Unit) {
        showLoading()
        AdVideo(mActivity, adPostion, isFullVideo).setActivityFinishCallback(OneFragmentFinishCall(this))
            .setExposureCall(OneFragmentExposureCall(this)).setErrorCallback(OneFragmentErrorCall(this, block))
            .setCloseCallback(OneFragmentCloseCall(this, block)).playVideo()
    }
    /**
     * 显示基本dialog
     */
    fun showBaseDialog(dialog: BaseDialog) {
        mActivity.let {
            // Skips showing the dialog while the host activity is finishing.
            if (!mActivity.isFinishing) {
                Tools.showCommonDialog(mActivity, dialog)
            }
        }
    }
}
