package com.jy.tchbq.resp

/**
 * Box data of WaterResp; no field of it is read.
 */
class BoxData
