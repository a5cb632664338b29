package com.jy.tchbq.resp

/**
 * Upgrade data of WaterResp; no field of it is read.
 */
class UpgradeData
