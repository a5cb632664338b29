package com.fennolio.sharelib

import android.graphics.Rect
import android.view.View

/**
 * Implemented by the Application to tune the share poster layout and the invite screens.
 */
interface ShareInterface {
    /** Side of the QR code drawn on the poster, in px. */
    fun qrCodeSize(): Int

    /** left/top: where the QR code goes on the poster. */
    fun getQrCodeRect(): Rect

    /** left/top: where the avatar goes; right/bottom: the avatar's width/height. */
    fun getHeadImageRect(): Rect

    /** left/top: where the user id is written. */
    fun getUidRect(): Rect

    /** left/top: where the nickname is written. */
    fun getNickNameRect(): Rect

    /** Called for every withdraw option row as it is bound. */
    fun shareTixianItem(item: TixianResp, itemView: View)

    /** Address of the earnings explanation page. */
    fun shouyingshuomingUrl(): String
}
