/*
 * Shows a web page in a WebView: jump starts this activity with the address in the "url" extra,
 * and initUI reads it back and loads it with JavaScript on. The lifecycle overrides pass pause and
 * resume on to the WebView, keep an isStop flag, and record lastTime on each resume.
 */
package com.jy.tchbq.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.webkit.WebView

import com.jy.common.base.BaseActivity
import com.jy.tchbq.R
import com.jy.utils.utils.StatusBars

@SuppressLint("SetJavaScriptEnabled")
class H6Activity : BaseActivity() {

    private lateinit var webview: WebView
    private lateinit var backView: View
    private lateinit var titleTv: TextView
    private var isStop = false
    var lastTime: Long = 0;
    companion object {
        /**
         * The address travels under the "url" key that initUI reads back.
         */
        fun jump(context: Context, url: String) {
            var intent = Intent(context, H6Activity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    override fun initUI() {
        webview = findViewById(R.id.webview)
        backView = findViewById(R.id.backView)
        titleTv = findViewById(R.id.titleTv);
        backView.setOnClickListener {
            finish()
        }
        try {
            // Wrapped in try, so a failure while enabling JavaScript is ignored and the page still
            // loads.
            webview.settings.javaScriptEnabled = true
        } catch (e: Exception) {
        }
        // A missing intent or extra falls back to an empty string instead of null.
        var url = intent?.getStringExtra("url") ?: ""
        webview.loadUrl(url)
        StatusBars.setStatusBarTextColor(this, false)
    }

    override fun onStop() {
        super.onStop()
        isStop = true;
    }

    override fun onPause() {
        try {
            webview.onPause()
        } catch (e: Exception) {
        }
        // Set here as well as in onStop, so isStop is already true once the page is only paused.
        isStop = true;
        super.onPause()
    }

    override fun onResume() {
        try {
            webview.onResume()
        } catch (e: Exception) {
        }
        super.onResume()
        // Records when the page last came to the front, in epoch milliseconds.
        this.lastTime = System.currentTimeMillis()
        isStop = false;
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_web
    }
}
