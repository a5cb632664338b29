/*
 * Declares the invite and withdraw endpoints as suspend Retrofit calls, each returning a RespJson
 * wrapper. ApiClient builds the implementation, and ClipboardInviteHandler calls addInvite.
 */
package com.umeng.pluginx

import com.jy.tchbq.resp.InvidateDetailResp
import com.fennolio.sharelib.TixianResp
import com.jy.klgy.resp.VerifyRecordResp
import com.jy.klgy.resp.YaoqingShouyeResp
import com.jy.share.ShareDataInfo
import com.jy.utils.bean.RespJson
import java.util.ArrayList
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * addInvite and getInviteDetailById send invite_id as a form field in the body, so they need
 * FormUrlEncoded. The GET calls take no parameters.
 */
interface InviteApi {
    // 首页汇总数据
    @GET("/api_v2/commonInvite/lists")
    suspend fun getInviteLists(): RespJson<YaoqingShouyeResp>

    // 邀请会员
    @FormUrlEncoded
    @POST("/api_v2/commonInvite/addInvite")
    suspend fun addInvite(@Field("invite_id") inviteId: Long): RespJson<Any>

    // 邀请详情
    @FormUrlEncoded
    @POST("/api_v2/commonInvite/detail")
    suspend fun getInviteDetailById(@Field("invite_id") inviteId: Long): RespJson<InvidateDetailResp>

    // 分享详情
    @GET("/api_v2/commonInvite/shareDetail")
    suspend fun getInviteDetail(): RespJson<ShareDataInfo>

    // 好友列表
    @GET("/api_v2/commonInvite/myFriend")
    suspend fun getMyFriends(): RespJson<ArrayList<VerifyRecordResp>>

    /**
     * Lists withdraw options from a path outside the commonInvite group.
     */
    @GET("/api_v2/withdraw/config")
    suspend fun getWithdrawConfig(): RespJson<ArrayList<TixianResp>>
}
