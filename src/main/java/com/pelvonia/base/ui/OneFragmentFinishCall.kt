/*
 * Ad activity-finish callback that only hides the fragment's loading dialog.
 */
package com.pelvonia.base.ui

import com.jiayou.ad.video.Call

internal class OneFragmentFinishCall(private val fragment: OneFragment) : Call {
    override fun back() {
        fragment.hideLoading()
    }
}
