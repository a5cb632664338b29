package com.jy.common.ext

import com.jy.common.base.BaseActivity
import com.jy.common.base.BaseDialog
import com.jy.common.base.BaseLoginActivity
import com.jy.common.event.TokenInvalidEvent
import com.jy.utils.bean.RespJson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

/** The server's answer code for a missing or unknown token. */
private const val CODE_TOKEN_INVALID = 401

/** Used when the caller is not a live CoroutineScope of its own. */
private val httpScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/**
 * Runs [request] on the IO dispatcher, then [success] or [error] on the main thread, then [complete].
 * A caller that is a live CoroutineScope (OneActivity, OneFragment, DataRepository) owns the request,
 * so cancelling that scope drops the answer. A code-401 answer posts TokenInvalidEvent and takes the
 * error path.
 */
private fun <T> launchHttp(
    owner: Any?,
    request: suspend () -> RespJson<T>,
    success: (RespJson<T>) -> Unit,
    error: (Exception) -> Unit,
    complete: () -> Unit
) {
    val scope = (owner as? CoroutineScope)?.takeIf { it.isActive } ?: httpScope
    scope.launch(Dispatchers.Main) {
        try {
            val resp = try {
                withContext(Dispatchers.IO) { request() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (e is HttpException && e.code() == CODE_TOKEN_INVALID) {
                    EventBus.getDefault().post(TokenInvalidEvent())
                }
                error(e)
                return@launch
            }
            if (resp.code == CODE_TOKEN_INVALID) {
                EventBus.getDefault().post(TokenInvalidEvent())
                error(Exception(resp.message ?: "token invalid"))
            } else {
                success(resp)
            }
        } finally {
            complete()
        }
    }
}

/** `http({ fetch }, { success }, { error }) { afterwards }`; named arguments `suspend`, `success`, `error`. */
fun <T> Any.http(
    `suspend`: suspend () -> RespJson<T>,
    success: (RespJson<T>) -> Unit,
    error: (Exception) -> Unit,
    complete: () -> Unit = {}
) = launchHttp(this, `suspend`, success, error, complete)

/** `http(owner, { fetch }, { success }, { error })`. */
fun <T> http(
    owner: Any,
    request: suspend () -> RespJson<T>,
    success: (RespJson<T>) -> Unit,
    error: (Exception) -> Unit
) = launchHttp(owner, request, success, error) {}

/** The login screen's form: named arguments `onSuccess`, `onError`. */
fun <T> BaseLoginActivity.http(
    request: suspend () -> RespJson<T>,
    onSuccess: (RespJson<T>) -> Unit,
    onError: (Exception) -> Unit
) = launchHttp(this, request, onSuccess, onError) {}

/** The dialogs' form: named arguments `request`, `success`, `failed`. */
fun <T> BaseDialog.http(
    request: suspend () -> RespJson<T>,
    success: (RespJson<T>) -> Unit,
    failed: (Exception) -> Unit
) = launchHttp(this, request, success, failed) {}

/** [http] with the screen's loading dialog shown until the answer is handled. */
fun <T> BaseActivity.httpLoading(
    request: suspend () -> RespJson<T>,
    success: (RespJson<T>) -> Unit,
    error: (Exception) -> Unit
) {
    showLoading()
    launchHttp(this, request, success, error) { hideLoading() }
}

fun <T> BaseDialog.httpLoading(
    request: suspend () -> RespJson<T>,
    success: (RespJson<T>) -> Unit,
    error: (Exception) -> Unit
) {
    showLoading()
    launchHttp(this, request, success, error) { hideLoading() }
}

/** `httpLoading(activity, { fetch }, { success }, { error })`. */
@JvmName("httpLoadingWith")
fun <T> httpLoading(
    owner: BaseActivity,
    request: suspend () -> RespJson<T>,
    success: (RespJson<T>) -> Unit,
    error: (Exception) -> Unit
) = owner.httpLoading(request, success, error)
