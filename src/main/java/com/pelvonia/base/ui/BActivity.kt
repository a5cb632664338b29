package com.pelvonia.base.ui

import androidx.fragment.app.FragmentActivity

/**
 * Activity that hosts a [Navigator] screen stack.
 */
abstract class BActivity : FragmentActivity() {

    lateinit var navigator: Navigator

    abstract fun layoutId(): Int

    /** Container the screens are added to; by default the activity's content frame. */
    open fun viewId(): Int = android.R.id.content

    /**
     * Back closes the front screen; with only the root screen left the activity handles it.
     */
    override fun onBackPressed() {
        if (::navigator.isInitialized && navigator.back()) return
        super.onBackPressed()
    }
}
