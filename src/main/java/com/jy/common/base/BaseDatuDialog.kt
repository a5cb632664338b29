package com.jy.common.base

import android.app.Activity
import android.widget.FrameLayout

/**
 * A dialog with a slot for a large image ad. The slot stays empty: no ad is loaded into it.
 */
abstract class BaseDatuDialog(activity: Activity) : BaseDialog(activity) {

    /** The ad slot of the layout, or null when it has none. */
    abstract fun adLayoutView(): FrameLayout?
}
