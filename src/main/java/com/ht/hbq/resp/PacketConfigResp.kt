package com.ht.hbq.resp

import com.google.gson.annotations.SerializedName
import com.ht.hbq.bean.ChatUser

//红包配置
data class PacketConfigResp(
    @SerializedName("user_list") val userList: ArrayList<ChatUser>?, //用户数据
    @SerializedName("balance") var balance: Float,
    @SerializedName("chat_second") val chatSecond: Int,
    @SerializedName("content") val content: String,
    @SerializedName("currency_num") var currencyNum: Int,
    @SerializedName("family_plot") val familyPlot: String,
    @SerializedName("red_packet_second") val redPacketSecond: Int,
    @SerializedName("subject_list") val subjectList: String,
    @SerializedName("bank_data") var bank_data: CunqianuanResp,
    @SerializedName("is_show_bank") var is_show_bank: Boolean = false, //是否显示银行界面
    val user_plan: String = "B"
)
