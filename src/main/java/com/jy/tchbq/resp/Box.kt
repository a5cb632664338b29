package com.jy.tchbq.resp

/**
 * The next treasure box of LingquBaoxiangResp; no field of it is read.
 */
class Box
