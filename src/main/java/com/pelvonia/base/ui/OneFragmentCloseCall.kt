/*
 * Ad close callback: it hides the fragment's loading dialog, then passes true to block.
 */
package com.pelvonia.base.ui

import com.jiayou.ad.video.Call

internal class OneFragmentCloseCall(private val fragment: OneFragment, val block: (Boolean) -> Unit) : Call {
    override fun back() {
        fragment.hideLoading()
        block(true)
    }
}
