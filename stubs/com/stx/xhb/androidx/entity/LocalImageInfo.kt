// Stand-in for XBanner's LocalImageInfo: a banner page whose image is a drawable resource.
package com.stx.xhb.androidx.entity

class LocalImageInfo(val xBannerUrl: Int)
