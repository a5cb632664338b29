package com.jy.tchbq

import com.ht.hbq.resp.CashRecordResp
import com.ht.hbq.resp.CunqianuanResp
import com.ht.hbq.resp.PmSiResp
import com.ht.hbq.resp.RedPacketResp
import com.ht.hbq.resp.TixianResp
import com.ht.hbq.resp.TurntableCjResp
import com.jy.common.resp.UpdateApkBean
import com.jy.tchbq.resp.CoolingTimeResp
import com.jy.tchbq.resp.IsCanTouristResp
import com.jy.tchbq.resp.LoginResp
import com.jy.tchbq.resp.RankResp
import com.jy.tchbq.resp.RedBonusResp
import com.jy.tchbq.resp.RenqiResp
import com.jy.tchbq.resp.TurnrableListResp
import com.jy.utils.bean.RespJson
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The app's own server calls (App.api). Form fields are named as the parameters.
 */
interface AppApi {
    // 登录：设备或微信信息换取 token
    @FormUrlEncoded
    @POST("/api_v2/getToken")
    suspend fun getToken(@FieldMap map: HashMap<String, String>): RespJson<LoginResp>

    @POST("/api_v2/isCanTourist")
    suspend fun isCanTourist(): RespJson<IsCanTouristResp>

    // 服务器时间
    @FormUrlEncoded
    @POST("/api_v2/getCoolingTime")
    suspend fun getCoolingTime(@Field("packageName") packageName: String): RespJson<CoolingTimeResp>

    // 红包配置（pm/iv 加密）
    @POST("/api_v2/getPacketConfig")
    suspend fun getPacketConfig(): RespJson<PmSiResp>

    // 通知栏红包
    @POST("/api_v2/getActiveRedPacket")
    suspend fun getActiveRedPacket(): RespJson<RedBonusResp>

    // 领取红包 / 体力；action: receive_red or receive_spirit
    @FormUrlEncoded
    @POST("/api_v2/getRedPacket")
    suspend fun getRedPacket(
        @Field("adId") adId: String,
        @Field("videoSource") videoSource: String,
        @Field("action") action: String
    ): RespJson<RedPacketResp>

    // 提现选项和规则
    @POST("/api_v2/withdrawIndex")
    suspend fun withdrawIndex(): RespJson<TixianResp>

    @FormUrlEncoded
    @POST("/api_v2/tixian")
    suspend fun tixian(
        @Field("id") id: String,
        @Field("deviceId") deviceId: String,
        @Field("lng") lng: String,
        @Field("lat") lat: String
    ): RespJson<Any>

    @POST("/api_v2/tixianRecord")
    suspend fun tixianRecord(): RespJson<List<CashRecordResp>>

    // 闯关排行；type 2 = 当天与昨天
    @FormUrlEncoded
    @POST("/api_v2/getPassRanking")
    suspend fun getPassRanking(@Field("type") type: Int): RespJson<RankResp>

    @POST("/api_v2/getPopularityRanking")
    suspend fun getPopularityRanking(): RespJson<RenqiResp>

    // 存钱罐：领取昨日金额
    @POST("/api_v2/receiveYesterdayBank")
    suspend fun receiveYesterdayBank(): RespJson<CunqianuanResp>

    // 转盘抽奖
    @POST("/api_v2/luckDraw")
    suspend fun luckDraw(): RespJson<TurntableCjResp>

    @POST("/api_v2/turntableList")
    suspend fun turntableList(): RespJson<TurnrableListResp>

    // 版本更新
    @GET("/api_v2/app/checkUpdate")
    suspend fun checkUpdate(): RespJson<UpdateApkBean>
}
