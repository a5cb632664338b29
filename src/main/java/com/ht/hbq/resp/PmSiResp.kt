/*
 * Plain holder for two strings, pm and iv, with no JSON key annotations.
 */
package com.ht.hbq.resp

data class PmSiResp(
    val pm: String,
    val iv: String
)
