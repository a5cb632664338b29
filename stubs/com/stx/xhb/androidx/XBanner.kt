// Stand-in for XBanner (com.stx.xhb.androidx): shows the banner images one at a time, turning every 3 s, and reports taps with the position.
package com.stx.xhb.androidx

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.stx.xhb.androidx.entity.LocalImageInfo

/**
 * Shows the current page in one ImageView, replacing its image every 3 s while attached and
 * sending taps to the click listener; unlike the real XBanner, which pages through a ViewPager,
 * there is no swiping and no indicator.
 */
class XBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun interface XBannerAdapter {
        fun loadBanner(banner: XBanner, model: Any, view: View, position: Int)
    }

    fun interface OnItemClickListener {
        fun onItemClick(banner: XBanner, model: Any, view: View, position: Int)
    }

    private val imageView = ImageView(context)
    private var models: List<LocalImageInfo> = emptyList()
    private var current = 0
    private var imageLoader: XBannerAdapter? = null
    private var itemClickListener: OnItemClickListener? = null

    private val turn = object : Runnable {
        override fun run() {
            if (models.size > 1) {
                current = (current + 1) % models.size
                show()
            }
            postDelayed(this, INTERVAL_MS)
        }
    }

    init {
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        imageView.setOnClickListener {
            val model = models.getOrNull(current) ?: return@setOnClickListener
            itemClickListener?.onItemClick(this@XBanner, model, imageView, current)
        }
    }

    /** Replaces the pages and shows the first. */
    fun setBannerData(data: List<LocalImageInfo>) {
        models = ArrayList(data)
        current = 0
        show()
    }

    /** The adapter puts each page's image into the banner's ImageView. */
    fun loadImage(adapter: XBannerAdapter) {
        imageLoader = adapter
        show()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    private fun show() {
        val model = models.getOrNull(current) ?: return
        val loader = imageLoader
        if (loader != null) loader.loadBanner(this, model, imageView, current)
        else imageView.setImageResource(model.xBannerUrl)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(turn)
        postDelayed(turn, INTERVAL_MS)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val INTERVAL_MS = 3000L
    }
}
