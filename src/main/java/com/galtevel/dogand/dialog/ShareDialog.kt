/*
 * Shows a dialog with a four-page pager (two ShareItemView pages, a ShareErweimaView page and a
 * ShareLinkUrlView page), four icons that pick a page, and one action button whose effect depends
 * on the page shown. loadData wires the icons to move the pager, to move the highlight through
 * lastView and to relabel the button. The button relies on the adapter that doAfterShow installs
 * through initAdapter. Pages 0 and 1 are rendered to a bitmap and passed to the share library.
 * Page 2's erweima view is written as a JPEG on a worker thread, and page 3 copies the invite URL
 * fetched from ShareDetailInfo.
 */
package com.galtevel.dogand.dialog

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.jy.common.Tools
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.share.ShareDetailInfo
import com.jy.tchbq.R
import com.jy.tchbq.view.MyViewPager
import com.jy.tchbq.view.share.ShareErweimaView
import com.jy.tchbq.view.share.ShareItemView
import com.jy.tchbq.view.share.ShareLinkUrlView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.media.UMImage
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ShareDialog(context: Activity) : BaseDialog(context) {
    var index = 0//0 好友 1朋友圈 2保存二维码 3复制链接
    /**
     * Icon that is currently highlighted; each icon click clears this icon's background before
     * highlighting itself and taking its place.
     */
    var lastView: View? = null

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        // Icon listeners are attached once here, while the pager adapter is attached later, in
        // doAfterShow.
        loadData()
        val shareButton = findViewById<TextView>(R.id.share)
        shareButton.noDoubleClick {
            // The branch follows the pager's current page, not index: 3 copies the link, 2 saves
            // the QR image, and any other page shares.
            if (findViewById<MyViewPager>(R.id.mViewPager).currentItem == 3) {
                // The copy and its toast happen inside the callback, so nothing is copied until
                // the share data has been delivered.
                ShareDetailInfo.getShareDataInfo {
                    Tools.copy(it.inviteUrl)
                    com.fennolio.hauto.Tools.showToast("复制成功")
                }
            } else if (findViewById<MyViewPager>(R.id.mViewPager).currentItem == 2) {
                // Below Android 10 the write needs the storage permission: ask for it, and the next tap saves.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                        mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(mActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
                    return@noDoubleClick
                }
                val adapter = findViewById<MyViewPager>(R.id.mViewPager).adapter as ViewPagerAdapter
                val page = adapter.getPageView(findViewById<MyViewPager>(R.id.mViewPager).currentItem)
                // Only the view with id erweima inside the page is saved, not the whole page.
                val qrCode = page.findViewById<View>(com.ht.hbq.R.id.erweima)
                qrCode.setDrawingCacheEnabled(true)
                qrCode.buildDrawingCache()
                // When the drawing cache is null, the view is drawn into a fresh bitmap by
                // cacheBitmap instead.
                val bitmap =  page.drawingCache ?: cacheBitmap(qrCode)
                // Compression and file output run off the main thread, which is why saveToLocal
                // posts its toasts to the main looper; the name is mm_ followed by the epoch
                // milliseconds.
                Thread(Runnable { saveToLocal(bitmap, "mm_" + System.currentTimeMillis()) }).start()
            } else {
                share()
            }
            // Runs after every branch except the permission return. getItemPosition gives fixed
            // positions, so the existing page views are kept rather than rebuilt.
            findViewById<MyViewPager>(R.id.mViewPager).adapter?.notifyDataSetChanged()
        }
    }

    override fun doAfterShow() {
        super.doAfterShow()
        // Each show builds a new adapter, and with it four new page views, and resets the pager to
        // page 0.
        initAdapter()
    }

    /**
     * 设置adapter
     */
    fun initAdapter() {
        val adapter = ViewPagerAdapter(mActivity)
        findViewById<MyViewPager>(R.id.mViewPager).apply {
            this.adapter = adapter
            currentItem = 0
            setCanScroll(true)
            isEnabled = false
        }
        findViewById<MyViewPager>(R.id.mViewPager).adapter?.notifyDataSetChanged()
    }

    /**
     * Holds one instance of each page for the adapter's lifetime, so instantiateItem reuses the
     * same views instead of inflating new ones.
     */
    class ViewPagerAdapter(context: Context) : PagerAdapter() {
        val friendPage: ShareItemView = ShareItemView(context, 0)
        val momentsPage: ShareItemView = ShareItemView(context, 1)
        val qrCodePage: ShareErweimaView = ShareErweimaView(context, 3)
        val linkPage: ShareLinkUrlView = ShareLinkUrlView(context, 3)

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        fun getPageView(position: Int): View {
            // Any position outside 0 to 3 falls back to the friend page.
            return if(position == 0) friendPage else if(position == 1) momentsPage else if(position == 2) qrCodePage else if(position == 3) linkPage else friendPage
        }

        /**
         * Returns each page's fixed index and never POSITION_NONE, so notifyDataSetChanged leaves
         * pages in place; an unknown object maps to 0.
         */
        override fun getItemPosition(obj: Any): Int {
            if (friendPage == obj) {
                return 0
            }
            if (momentsPage == obj) {
                return 1
            }
            if (qrCodePage == obj) {
                return 2
            }
            if (linkPage == obj) {
                return 3
            }
            return 0
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * destroyItem never removes a page, so it may still be attached; it is detached first
         * because a view can have only one parent, and addView would throw otherwise.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = getPageView(position)
            val parent = view.parent
            if (parent != null) {
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
            }
            container.addView(view)
            return view
        }

        /**
         * Leaves the page in the container; a later instantiateItem for that position removes it
         * and adds it again.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

        }

        override fun getCount(): Int {
            return 4
        }
    }

    /**
     * 加载数据
     */
    fun loadData() {
        // The wechat icon counts as selected at start, so the first click on another icon clears
        // its background.
        lastView = findViewById<ImageView>(R.id.wechat)
        findViewById<ImageView>(R.id.wechat).noDoubleClick {
            index = 0
            lastView?.setBackgroundResource(android.R.color.transparent)
            it.setBackgroundResource(com.ht.hbq.R.drawable.hbq_fx_icon_12)
            findViewById<MyViewPager>(R.id.mViewPager).currentItem = 0
            findViewById<TextView>(R.id.share).text = "分享好友"
            lastView = it
        }
        findViewById<ImageView>(R.id.firends).noDoubleClick {
            index = 1
            lastView?.setBackgroundResource(android.R.color.transparent)
            it.setBackgroundResource(com.ht.hbq.R.drawable.hbq_fx_icon_12)
            findViewById<MyViewPager>(R.id.mViewPager).currentItem = 1
            lastView = it
            findViewById<TextView>(R.id.share).text = "分享朋友圈"
        }

        findViewById<ImageView>(R.id.ercode).noDoubleClick {
            index = 2
            lastView?.setBackgroundResource(android.R.color.transparent)
            it.setBackgroundResource(com.ht.hbq.R.drawable.hbq_fx_icon_12)
            findViewById<MyViewPager>(R.id.mViewPager).currentItem = 2
            findViewById<TextView>(R.id.share).text = "保存二维码"
            lastView = it
        }

        findViewById<ImageView>(R.id.link).noDoubleClick {
            index = 3
            lastView?.setBackgroundResource(android.R.color.transparent)
            it.setBackgroundResource(com.ht.hbq.R.drawable.hbq_fx_icon_12)
            findViewById<MyViewPager>(R.id.mViewPager).currentItem = 3
            findViewById<TextView>(R.id.share).text = "复制链接"
            lastView = it
        }
    }

    /**
     * 分享
     */
    fun share(isWx: Boolean = true) {
        try {
            val adapter = findViewById<MyViewPager>(R.id.mViewPager).adapter as ViewPagerAdapter
            // Here the whole current page is captured as the image, unlike the save branch, which
            // captures a single sub-view.
            val view = adapter.getPageView(findViewById<MyViewPager>(R.id.mViewPager).currentItem)
            view.setDrawingCacheEnabled(true)
            view.buildDrawingCache()
            val bitmap = view.drawingCache ?: cacheBitmap(view)
            // The same bitmap serves as both the image and its thumbnail, with SCALE compression
            // requested.
            val image = UMImage(context, bitmap)
            image.setThumb(UMImage(context, bitmap))
            image.compressStyle = UMImage.CompressStyle.SCALE//大小压缩

            // Page 0 goes to WEIXIN; any other page reaching this method goes to WEIXIN_CIRCLE.
            val type = if (findViewById<MyViewPager>(R.id.mViewPager).currentItem == 0)
                com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN else com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE
            ShareAction(mActivity).setPlatform(type)//传入平台
                .withText(resources.getString(com.qq.e.R.string.app_name))//分享内容
                .withMedia(image)//分享图片
                .setCallback(object : UMShareListener {
                    override fun onStart(type: com.umeng.socialize.bean.SHARE_MEDIA) {
                    }//分享开始的回调

                    override fun onResult(type: com.umeng.socialize.bean.SHARE_MEDIA) {
                        showToast("分享成功~")
                    }//分享成功的回调

                    override fun onError(
                        type: com.umeng.socialize.bean.SHARE_MEDIA,
                        throwable: Throwable
                    ) {
                        showToast("分享失败~")

                    }//分享失败的回调

                    override fun onCancel(type: com.umeng.socialize.bean.SHARE_MEDIA) {
                        showToast("分享取消~")
                    }//分享取消的回调
                })/*默认直接分享，无面板*/.share()
        }catch (e:Exception){
            e.printStackTrace()
            showToast("分享失败~")
        }
    }

    fun cacheBitmap(view: View): Bitmap {
        // The bitmap matches the view's current size and uses RGB_565, which has no alpha, so the
        // canvas is filled with a color first and transparent parts of the view show that color.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(-0x1)
        // Laying the view out at origin 0,0 with its own size makes it draw from the bitmap's
        // top-left corner.
        view.layout(0, 0, view.width, view.height)
        view.draw(canvas)
        return bitmap
    }


    internal fun saveToLocal(bitmap: Bitmap, bitName: String) {
        // The target is DCIM/Camera under the external storage root, and a file with the same name
        // is deleted before writing.
        val sdCardDir = getSDPath()

        val fileName =
            "$sdCardDir/DCIM/Camera/$bitName.jpg"
        val file = File(fileName)

        if (file.exists()) {
            file.delete()
        }
        try {
            val out = FileOutputStream(file)
            // The stream is closed and the toast shown only when compress succeeds. Failures that
            // throw are logged and shown as "保存失败".
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush()
                out.close()

                // This method runs on the worker thread, so the success toast is posted to the
                // main looper, 200 ms later.
                Handler(Looper.getMainLooper()).postDelayed({
                    com.fennolio.hauto.Tools.showToast("保存成功")
                }, 200)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // Each failure toast is likewise posted to the main looper, since a toast cannot be
            // shown from the worker thread.
            Handler(Looper.getMainLooper()).post { com.fennolio.hauto.Tools.showToast("保存失败") }
        } catch (e: IOException) {
            e.printStackTrace()
            Handler(Looper.getMainLooper()).post { com.fennolio.hauto.Tools.showToast("保存失败") }
        }
    }

    /**
     * When storage is not mounted, sdDir stays null and toString returns the text "null", which
     * saveToLocal then uses as the start of its path.
     */
    fun getSDPath(): String {
        var sdDir: File? = null
        val sdCardExist = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED)   //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory()//获取跟目录
        }
        return sdDir.toString()
    }


    override fun initUI() {

    }

    override fun layoutId(): Int {
        return com.ht.hbq.R.layout.dialog_share
    }
}
