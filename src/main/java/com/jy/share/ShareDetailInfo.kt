/*
 * Keeps one ShareDataInfo in memory and loads it from the invite-detail API on an IO coroutine
 * when empty. A successful load caches it, persists its fields and JSON, then passes it to the
 * callback on the main thread. clearData makes the next read fetch again.
 */
package com.jy.share

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.jy.utils.bean.RespJson
import com.jy.utils.cache.CacheManager
import com.jy.utils.cache.SpManager
import com.umeng.pluginx.InviteConstants
import com.umeng.pluginx.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ShareDetailInfo {
    private var mShareDataInfo: ShareDataInfo? = null
    fun clearData() {
        mShareDataInfo = null
    }

    fun fetchData(block: (ShareDataInfo) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val result: RespJson<ShareDataInfo> = ApiClient.api.getInviteDetail()
            // On failure nothing is cached and block is never called.
            if (result.success()) {
                mShareDataInfo = result.data as ShareDataInfo
                mShareDataInfo?.let {
                    SpManager.save("avatar", it.headimgurl)
                    SpManager.save("nickname", it.nickname)
                    CacheManager.updateUserId(it.inviteId)
                    SpManager.save("invite_url",it.inviteUrl)
                    SpManager.save(InviteConstants.shareDataInfo, Gson().toJson(result.data))
                    // Posted to the main looper because this runs on Dispatchers.IO.
                    Handler(Looper.getMainLooper()).post {
                        block(it)
                    }
                }

            }
        }
    }

    /**
     * Returns null while empty, with block called later only if the fetch succeeds; if cached,
     * block runs at once on the caller's thread. Calls made before a fetch finishes each start
     * another fetch.
     */
    fun getShareDataInfo(block:(ShareDataInfo) -> Unit): ShareDataInfo? {
        if(mShareDataInfo==null){
            fetchData { block(it) }
        }else{
            block(mShareDataInfo as ShareDataInfo)
        }
        return mShareDataInfo
    }

}
