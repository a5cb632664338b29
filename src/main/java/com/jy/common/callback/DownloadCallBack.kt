package com.jy.common.callback

/**
 * Progress of a file download.
 */
interface DownloadCallBack {
    fun onError()

    /** [progress]: 0 to 100. */
    fun progress(progress: Int)
}
