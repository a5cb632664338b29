// Stand-in for the fennolio ad module's welfare-centre screen: no tasks to offer here, it shows the
// tag the app saved as its title.
package com.fennolio.adupload.UI3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

class FLZXActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = TextView(this)
        title.gravity = Gravity.CENTER
        title.text = savedTag
        setContentView(title)
    }

    companion object {
        private var savedTag = ""

        fun start(context: Context) {
            context.startActivity(Intent(context, FLZXActivity::class.java))
        }

        fun saveTag(tag: String) {
            savedTag = tag
        }
    }
}
