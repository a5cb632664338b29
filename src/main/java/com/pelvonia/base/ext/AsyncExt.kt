/*
 * Runs an HTTP request and shows a loading indicator only if it is still running after one second.
 * A one-second main-thread timer calls showLoading. The trailing block given to http disposes that
 * timer and hides the indicator. The activity and fragment versions are the same except for the
 * receiver.
 */
package com.pelvonia.base.ext

import com.pelvonia.base.ui.OneActivity
import com.pelvonia.base.ui.OneFragment
import com.jy.common.ext.http
import com.jy.utils.bean.RespJson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

fun <T> OneActivity.httpLoading(
    fetchBlock: suspend () -> RespJson<T>,
    success: (RespJson<T>) -> Unit,
    error: (Exception) -> Unit
) {
    // The timer's error path also calls showLoading, so the indicator is requested whichever way
    // the timer ends.
    val disposable = Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            showLoading()
        }, {
            showLoading()
        })
    http(fetchBlock, success, error) {
        disposable.dispose()
        hideLoading()
    }
}

fun <T> OneFragment.httpLoading(
    fetchBlock: suspend () -> RespJson<T>,
    success: (RespJson<T>) -> Unit,
    error: (Exception) -> Unit
) {
    val disposable = Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            showLoading()
        }, {
            showLoading()
        })
    // Disposing before hideLoading stops a pending timer from showing the dialog after it has been
    // hidden.
    http(fetchBlock, success, error) {
        disposable.dispose()
        hideLoading()
    }
}
