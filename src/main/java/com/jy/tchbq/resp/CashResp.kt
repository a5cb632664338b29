package com.jy.tchbq.resp

/**
 * Withdraw data of NewWithDrawResp; no field of it is read.
 */
class CashResp
