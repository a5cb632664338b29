/*
 * Lazily builds one shared InviteApi implementation on first access.
 */
package com.umeng.pluginx

import com.jy.common.net.ApiService

object ApiClient {
    val api by lazy { ApiService().createApi(InviteApi::class.java) }
}
