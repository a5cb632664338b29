/*
 * Base activity that inflates the layout, registers with AppManager, sets status bar style and
 * optionally registers with EventBus. In onCreate, initUI runs before EventBus registration and
 * initData runs after it. Rx subscriptions go into one lazily created CompositeDisposable.
 * Coroutines run in a Default-dispatcher scope. onDestroy undoes these steps. The loading dialog
 * appears one second after showLoading, and hideLoading cancels a show that is still pending.
 */
package com.pelvonia.base.ui

import android.os.Bundle

import com.jiayou.ad.video.AdVideo
import com.jy.common.Tools
import com.jy.common.base.AppManager
import com.jy.common.base.BaseDialog
import com.jy.common.base.LoadingInterface
import com.jy.common.dialog.LoadProgressDialog
import com.jy.utils.utils.StatusBars

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

import org.greenrobot.eventbus.EventBus

abstract class OneActivity : BActivity(), LoadingInterface, CoroutineScope {

    fun resetStatusBarColor() {
        StatusBars.setStatusBarUI(mActivity, isDark())
    }

    /**
     * Created on the first rxRun or addDisposable and cleared in onDestroy, so subscriptions added
     * through either method are disposed with the activity.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    fun rxRun(block: () -> Disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable?.add(block())
    }

    /**
     * Assigned in onCreate. showLoading and showBaseDialog read it, so calling them before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: OneActivity

    fun addDisposable(disposable: Disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable?.add(disposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        navigator = Navigator(this)
        AppManager.getAppManager().add(this)
        mActivity = this
        resetStatusBarColor()
        initUI()
        // Registration comes after initUI, so events posted while initUI runs are not delivered
        // here, but initData can rely on being registered.
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this)
        }
        initData()
    }

    abstract fun initUI()

    abstract fun initData()

    override fun onDestroy() {
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
        AppManager.getAppManager().remove(this)
        // Hiding before the disposables are cleared also disposes a pending show timer, so no
        // dialog is shown on a destroyed activity.
        hideLoading()
        mCompositeDisposable?.clear()
        // Cancels the whole scope, not just its children. Coroutines launched through this
        // activity afterwards will not run.
        cancel()
    }

    private var pbDisposable: Disposable? = null

    override fun showLoading() {
        if (loadingPopView == null) {
            loadingPopView = LoadProgressDialog(mActivity)
        }
        // When the dialog is already showing, no new timer starts. Otherwise any earlier pending
        // timer is replaced, so only one show is ever scheduled.
        if (loadingPopView == null || loadingPopView?.isShowing == false) {
            pbDisposable?.dispose()
            // The timer emits once, after one second. Through httpLoading that adds to its own
            // one-second delay, so the dialog appears about two seconds after the request starts.
            pbDisposable = Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    try {
                        if (it > 5) {
                            if (loadingPopView != null && loadingPopView?.isShowing == true) {
                                hideLoading()
                            }
                        } else {
                            if (!mActivity.isFinishing) {
                                loadingPopView?.show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, {
                    it.printStackTrace()
                })
        }
    }

    private var loadingPopView: LoadProgressDialog? = null
    override fun hideLoading() {
        pbDisposable?.dispose()
        // The field is set to null so the next showLoading builds a new dialog instead of reusing
        // a dismissed one.
        loadingPopView?.dismiss()
        loadingPopView = null
    }

    /**
     *  是否监听eventbus
     */
    open fun isRegisterEventBus(): Boolean = false

    open fun isDark(): Boolean {
        return true
    }

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Dispatchers.Default means coroutines launched here run off the main thread unless they
     * switch dispatcher.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * Loading is shown until the ad reports anything. Each callback hides it, and block gets false
     * on error and true on close.
     */
    fun playVideo(adPostion: String, isFullVideo: Boolean = false, block: (Boolean) -> Unit) {
        showLoading()
        AdVideo(this, adPostion, isFullVideo).setActivityFinishCallback {
            hideLoading()
        }.setExposureCall {
            hideLoading()
        }.setErrorCallback {
            hideLoading()
            block(false)
        }.setCloseCallback {
            hideLoading()
            block(true)
        }.playVideo()
    }

    /**
     * 显示基本dialog
     */
    fun showBaseDialog(dialog: BaseDialog) {
        Tools.showCommonDialog(mActivity, dialog)
    }
}
