package com.jy.common.base

/**
 * A screen that can show a loading indicator.
 */
interface LoadingInterface {
    fun showLoading()

    fun hideLoading()
}
