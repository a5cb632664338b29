/*
 * Groups three nested responses found under the withdraw_data, orchard_rule and coin_rule keys as
 * withdraw, real_rule and coin; coin reuses MRFLResp from the com.fennolio.adupload package.
 */
package com.jy.tchbq.resp

import com.fennolio.adupload.MRFLResp
import com.google.gson.annotations.SerializedName

class NewWithDrawResp(
    @SerializedName("withdraw_data")
    val withdraw : CashResp,
    @SerializedName("orchard_rule")
    val real_rule: KlgyOrchardRule,
    @SerializedName("coin_rule")
    val coin: MRFLResp
)
