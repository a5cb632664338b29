package com.jy.tchbq

/**
 * One tab of the home BottomBar. Colours are colour resource ids, icons drawable resource ids;
 * iconWidth is the icon width in px (0 keeps the layout's width).
 */
class TabsItemBean {
    @JvmField
    var name: String = ""

    @JvmField
    var iconWidth: Int = 0

    @JvmField
    var defaultResId: Int = 0

    @JvmField
    var activeResId: Int = 0

    @JvmField
    var defaultColor: Int = 0

    @JvmField
    var activeColor: Int = 0
}
