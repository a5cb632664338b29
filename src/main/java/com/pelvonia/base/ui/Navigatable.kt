package com.pelvonia.base.ui

/**
 * A screen that the [Navigator] can show, bring to the front and close.
 */
interface Navigatable {
    /** Closes this screen; the one below comes to the front. */
    fun close(): Navigatable

    /** Called by the navigator just before this screen is removed. */
    fun onClose(): Navigatable

    /** True while this screen is the one in front (for a tab: the shown tab of the front screen). */
    fun isCurrent(): Boolean
}
