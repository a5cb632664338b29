package com.pelvonia.base.ui

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

/**
 * A screen of the activity's [Navigator] stack, or a tab inside such a screen.
 */
abstract class BFragment : Fragment(), Navigatable {

    /** Set while onResumeCurrent has run without a matching onPauseCurrent. */
    private var resumedCurrent = false

    abstract fun layoutId(): Int

    /** Id of this screen's main view. */
    open fun viewId(): Int = View.NO_ID

    private fun navigator(): Navigator? = (activity as? BActivity)?.navigator

    /** Opens [target] over the front screen. */
    fun open(target: Navigatable) {
        (requireActivity() as BActivity).navigator.open(target)
    }

    /** Shows [target] as this screen's tab in [containerId], keeping the other tabs. */
    fun openTab(target: Navigatable, containerId: Int, isFirstOpen: Boolean) {
        (requireActivity() as BActivity).navigator.openTab(this, target, containerId, isFirstOpen)
    }

    override fun close(): Navigatable {
        navigator()?.close(this)
        return this
    }

    override fun onClose(): Navigatable = this

    /** Closes the screens above the one tagged [tag] (a fragment class name). */
    fun closeTo(tag: String) {
        navigator()?.closeTo(tag)
    }

    override fun isCurrent(): Boolean = navigator()?.isCurrent(this) ?: false

    /** Called when this screen comes to the front (and its view exists). */
    open fun onResumeCurrent() {
    }

    /** Called when this screen leaves the front. */
    open fun onPauseCurrent() {
    }

    /** Screens close by back key or their own buttons; there is no swipe gesture to switch. */
    open fun setSwipeBackEnable(enable: Boolean) {
    }

    internal fun dispatchResumeCurrent() {
        if (!resumedCurrent && isResumed && view != null) {
            resumedCurrent = true
            onResumeCurrent()
        }
    }

    internal fun dispatchPauseCurrent() {
        if (resumedCurrent) {
            resumedCurrent = false
            onPauseCurrent()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Screens are stacked in one container: touches must not reach the screen below.
        view.isClickable = true
    }

    override fun onResume() {
        super.onResume()
        if (isCurrent()) dispatchResumeCurrent()
    }

    override fun onPause() {
        dispatchPauseCurrent()
        super.onPause()
    }
}
