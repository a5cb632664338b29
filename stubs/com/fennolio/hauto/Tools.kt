// Stand-in for the fennolio helper SDK's toast tool: shows the message as a short toast.
package com.fennolio.hauto

import com.jy.common.ext.showToast

object Tools {
    @JvmStatic
    fun showToast(msg: String) {
        showToast(this, msg)
    }
}
