/*
 * String constants shared across the app as keys and identifiers. Each entry is only a string, so
 * changing a value makes any lookup or stored data that uses the old string stop matching. Most
 * values equal their names; the "shipin-" and "cat-" entries use hyphens where the names use
 * underscores.
 */
package com.jy.tchbq

/**
 * A singleton object, so each member is read as K.name without creating an instance.
 */
object K{
    /// 记录红包雨的时间
    const val last_qipao_watch_time = "last_qipao_watch_time"

    /// 记录任务，视频，观点，文章准入门槛下广告的时间
    const val mrfl_last_video_play_time = "mrfl_last_video_play_time"

    /// 记录任务，视频，观点，文章准入门槛下广告的时间
    const val mrfl_video_play_interval = "mrfl_video_play_interval"

    /// 步数
    const val step_day_num = "step_day_num"

    /// 步数
    const val step_total_num = "step_total_num"

    /// 步数
    const val step_total_time = "step_total_time"

    /// 上次观看视频的时间
    const val last_mrrw_counttime = "last_mrrw_counttime"

    /// 每日福利视频任务倒计时
    const val shipin_meirifuli_shipinrenwu_daojishi =
       "shipin_meirifuli_shipinrenwu_daojishi"

    /// 领取翻倍
    const val shipin_lingqufanbei = "shipin-lingqufanbei"

    /// 每日福利处的气泡
    const val shipin_meirifuli = "shipin-meirifuli"

    // 首页气泡
    const val shipin_shouyeqipao = "shipin-shouyeqipao"

    // 气泡翻倍
    const val shipin_qipaofanbei = "shipin-qipaofanbei"

    /**
     * These few are plain vals, not const vals, so callers read them through a getter instead of
     * having the value inlined at compile time.
     */
    val shipinrenwu =  "shipin-shipinrenwu"

    val shuihushuidibuzu = "shipin-shuihushuidibuzu"

    val shiduanshuidi =  "shipin-shiduanshuidi"

    val qipaoshuidi =  "shipin-qipaoshuidi"

    val shuidifanbei = "shipin-shuidifanbei"

    val baoxiang = "shipin-baoxiang"

    // 我的页banner前缀
    const val cat_wodebanner = "cat-wodebanner"

    // icon前缀
    const val cat_shouyeicon = "cat-shouyeicon"

    // banner前缀
    const val cat_shouyebanner =  "cat-shouyebanner"

    // 钱包余额
    const val xshbBalance =  "xshbBalance"

    // 昵称
    const val nickname =   "nickname"

    //  邀请链接
    const val invite_url =  "invite_url"

    //  Resident Notification ID
    const val resident_notification_id =   "resident_notification_id"

    //分享的数据信息
    const val share_data_info = "share_data_info"



}
