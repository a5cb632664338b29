/*
 * Robolectric tests of the invite screen, run with native graphics so posters and QR bitmaps are
 * really drawn: inviting friends, binding an inviter, listing verified friends and sharing
 * posters, QR codes and links. Extra users are created on the test server through the app's API,
 * and the token in CacheManager is swapped to act as one of them, then put back. Shares are
 * observed as ShareAction log lines, toasts through ShadowToast and dialogs through ShadowDialog.
 * Network results are awaited with waitUntil, and taps on the same button are spaced over 500 ms
 * apart because of NoDoubleClick.
 */
package com.fennolio.sharelib

import android.Manifest
import android.app.Instrumentation
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtevel.dogand.dialog.ShareDialog
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.jy.common.Tools
import com.jy.common.net.ApiService
import com.jy.klgy.dialog.ShareLinkDialog
import com.jy.tchbq.App
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.tchbq.view.BottomBar
import com.jy.tchbq.view.MyViewPager
import com.jy.utils.cache.CacheManager
import com.umeng.pluginx.ApiClient
import com.umeng.pluginx.InviteBindDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class YaoqingActivityTest : AppTest() {

    /** Another user, signed in on another device through the app's client; the app keeps its own sign-in. */
    private fun other(device: String) = runBlocking { App.api.getToken(hashMapOf("device_id" to device)) }.data.user

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Each share writes one line under the ShareAction tag, for example "WEIXIN text= media=image
     * 750x1334"; the tests compare these lines.
     */
    private fun shares() = ShadowLog.getLogsForTag("ShareAction").map { it.msg }

    private fun decode(b: Bitmap): String {
        // Copies the bitmap's ARGB pixels row by row (stride equals the width) and hands them to
        // the ZXing QR reader, which throws if it finds no code.
        val pixels = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, pixels)))).text
    }

    /**
     * Flow: the friend binds to this user and claims red packets, then the screen shows the friend
     * count, invite code, profit and master, and every share path is exercised.
     */
    @Test
    fun invitesBindsAMasterListsFriendsAndShares() {
        val home = home()
        // The user id doubles as the invite code, as the label check below shows.
        val me = CacheManager.getUserId()
        val master = other("master")
        val friend = other("friend")
        val mine = CacheManager.getToken()
        CacheManager.updateToken(friend.apiToken) // the friend binds to me and claims three red packets
        // The bonuses these three claims return are summed below to get the inviter's expected
        // profit.
        val bonuses = runBlocking {
            ApiClient.api.addInvite(me.toLong())
            (1..3).map { App.api.getRedPacket("ad", "video", "receive_red").data.redBonus!!.bonus }
        }
        // Restoring the saved token signs the app back in as the inviter before the screen opens.
        CacheManager.updateToken(mine)
        // The inviter earns a tenth of every red packet a friend claims.
        val profit = String.format(Locale.US, "%.2f", bonuses.sumOf { it / 10000.0 * 0.1 })

        YaoqingActivity.jump(home)
        val yq = next(home, YaoqingActivity::class.java).get()
        val text = { id: Int -> yq.findViewById<TextView>(id).text.toString() }
        // The labels fill in after a network load, so the test waits for the friend count of one
        // before reading the rest.
        waitUntil { text(R.id.tv_friend_num) == "好友数：1" }
        // The profit is expected in both income labels. For example, bonuses of 1000, 2000 and
        // 3000 give 6000 / 10000 * 0.1 = 0.06, formatted with Locale.US so the separator is a dot.
        assertEquals(listOf("我的邀请码：$me", profit, profit, "暂无师傅"),
            listOf(R.id.tv_verify_code, R.id.income_detail_tv, R.id.income_detail_tv_1, R.id.tv_shifu_hint).map(text))
        assertEquals(View.VISIBLE, yq.findViewById<View>(R.id.iv_avatar_1).visibility)
        // The copy button must put the bare invite code on the clipboard.
        yq.findViewById<View>(R.id.tv_copy).performClick()
        assertEquals(me, Tools.readPaste())

        yq.findViewById<View>(R.id.ll_shifu).performClick()
        val bind = ShadowDialog.getLatestDialog() as InviteBindDialog
        val submit = bind.findViewById<TextView>(R.id.tv_submit)
        // The first submit is expected to look up the entered uid and show that user's nickname;
        // the second submit confirms the binding.
        bind.findViewById<EditText>(R.id.et_code).setText(master.uid)
        submit.performClick()
        waitUntil { bind.findViewById<TextView>(R.id.tv_nickname).text == master.nickname }
        Thread.sleep(600) // noDoubleClick ignores a second tap within 500 ms
        submit.performClick()
        waitUntil { text(R.id.tv_shifu_hint) == "我的师傅" }
        // The master's line is expected to show one invitee and zero income.
        assertEquals("他邀请了1人，累积收益0.00元", text(R.id.tv_shifu_info))

        // Each explanation dialog is dismissed so the next latest dialog is the one checked.
        yq.findViewById<View>(R.id.currentTotalIncome).performClick()
        assertEquals("累计总收益说明", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text)
        ShadowDialog.getLatestDialog().dismiss()
        yq.findViewById<View>(R.id.ll_profile_explain).performClick()
        assertEquals(App.getInstance().shouyingshuomingUrl(), shadowOf(yq).nextStartedActivity.getStringExtra("url"))

        yq.findViewById<View>(R.id.ll_verify_friend).performClick()
        // The records list loads asynchronously; its single row must be the friend, marked
        // activated.
        val records = next(yq, VerifyRecordActivity::class.java).get().findViewById<RecyclerView>(R.id.rv)
        waitUntil { records.childCount == 1 }
        assertEquals(listOf(friend.nickname, "已激活"),
            listOf(R.id.tv_nickname, R.id.tv_jihuo_status).map { records.getChildAt(0).findViewById<TextView>(it).text.toString() })

        // The invite posters (both ShareUtils): share_bg.png with the QR code, avatar, id and nickname drawn on it.
        val url = "http://127.0.0.1:${server.port()}/download/app.apk?invite_id=$me"
        // The invite button is expected to share a poster with a success toast, and sharePyq adds
        // a second one; both are 750x1334 images with empty text.
        yq.findViewById<View>(R.id.tv_yaoqinghaoyou).performClick()
        waitUntil { toast() == "分享成功" }
        com.jy.tchbq.utils.ShareUtils.sharePyq(yq, url, null)
        waitUntil { shares().size == 2 }
        assertEquals(listOf("WEIXIN text= media=image 750x1334", "WEIXIN_CIRCLE text= media=image 750x1334"), shares())
        // With no link to encode, either poster fails and the link dialog shows instead, on the main thread.
        com.jy.tchbq.utils.ShareUtils.shareWx(yq, "", null)
        // Identity against the first dialog proves the second ShareUtils showed its own link
        // dialog, not the one already open.
        waitUntil { ShadowDialog.getLatestDialog() is ShareLinkDialog }
        val first = ShadowDialog.getLatestDialog().apply { dismiss() }
        ShareUtils.shareWx(yq, "", null)
        waitUntil { ShadowDialog.getLatestDialog().let { it is ShareLinkDialog && it !== first } }
        ShadowDialog.getLatestDialog().dismiss()
        // A web page goes to a chat or to Moments as its type says.
        ShareUtils.shareWeb(yq, ShareUtils.WEIXIN, url, url, "t", "i")
        ShareUtils.shareWeb(yq, ShareUtils.WEIXIN_CIRCLE, url, url, "t", "i")
        // drop(2) skips the two poster shares, and only the platform name before the first space
        // is compared.
        assertEquals(listOf("WEIXIN", "WEIXIN_CIRCLE"), shares().drop(2).map { it.substringBefore(" ") })

        // Sharing from the popularity screen: poster, QR and link pages built from the share details.
        home.findViewById<BottomBar>(R.id.bottom_bar).getChildAt(3).performClick()
        // The fourth bottom tab was selected above; the popularity entry and its share button then
        // open the ShareDialog.
        home.findViewById<View>(R.id.renqizhi).performClick()
        home.findViewById<View>(R.id.fenxiang).performClick()
        val share = ShadowDialog.getLatestDialog() as ShareDialog
        // The adapter exposes its QR and link pages, so the test can read their views directly.
        val pages = share.findViewById<MyViewPager>(R.id.mViewPager).adapter as ShareDialog.ViewPagerAdapter
        val qr = pages.qrCodePage.view.findViewById<ImageView>(R.id.erweima)
        // Waits for the QR bitmap and the link text; decoding the bitmap must give back the same
        // invite url.
        waitUntil { qr.drawable is BitmapDrawable && (pages.linkPage.bgView as TextView).text == url }
        assertEquals(url, decode((qr.drawable as BitmapDrawable).bitmap))
        val button = share.findViewById<TextView>(R.id.share)
        // The first tap is expected to share to WEIXIN; after the firends option is chosen, a
        // second tap shares to WEIXIN_CIRCLE, making shares five and six.
        button.performClick()
        share.findViewById<View>(R.id.firends).performClick()
        Thread.sleep(600)
        button.performClick()
        waitUntil { shares().size == 6 }
        assertEquals(listOf("WEIXIN", "WEIXIN_CIRCLE"), shares().drop(4).map { it.substringBefore(" ") })
        // With the link option chosen, the button copies the url instead of sharing.
        share.findViewById<View>(R.id.link).performClick()
        Thread.sleep(600)
        button.performClick()
        assertEquals(url, Tools.readPaste())
        // Mounted storage with a DCIM/Camera folder is prepared so that saving the QR page can
        // succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs()
        share.findViewById<View>(R.id.ercode).performClick()
        // A width above zero means the QR page has been laid out and can be rendered.
        waitUntil { pages.qrCodePage.width > 0 }
        // Below Android 10 the save first asks for the storage permission.
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is faked to 28 for one tap and restored right after, so only that tap takes the
        // permission path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        Thread.sleep(600)
        button.performClick()
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        // Robolectric records the request instead of prompting; with the real SDK level back, the
        // next tap saves directly and toasts success.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(home).lastRequestedPermission?.requestedPermissions?.toList())
        Thread.sleep(600)
        button.performClick()
        waitUntil { toast() == "保存成功" }

        // The link dialog, which a failed poster share falls back to, copies the invite text with the link.
        Tools.showCommonDialog(home, ShareLinkDialog(home))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy).performClick()
        // The copied invite text must end with a newline followed by the url.
        assertTrue(Tools.readPaste().endsWith("\n$url"))
    }

    /**
     * Binding rules: the own code is refused and the field cleared, a non-number is refused, an
     * unknown id is refused after a server lookup, and the server itself refuses self-binding.
     */
    @Test
    fun bindsAnInviterOnceNeverOneselfNorANonNumber() {
        val home = home()
        val me = CacheManager.getUserId()
        val first = other("first")
        val second = other("second")
        YaoqingActivity.jump(home)
        val yq = next(home, YaoqingActivity::class.java).get()
        waitUntil { yq.findViewById<TextView>(R.id.tv_shifu_hint).text == "暂无师傅" }
        yq.findViewById<View>(R.id.ll_shifu).performClick()
        val bind = ShadowDialog.getLatestDialog() as InviteBindDialog
        val code = bind.findViewById<EditText>(R.id.et_code)
        val submit = bind.findViewById<TextView>(R.id.tv_submit)
        // With the field still empty, submit starts disabled.
        assertFalse(submit.isEnabled)
        code.setText(me)
        submit.performClick()
        // The pair checks the toast and the cleared field in one assertion.
        assertEquals("不能填写自己的邀请码" to "", toast() to code.text.toString())
        code.setText("12a")
        Thread.sleep(600) // noDoubleClick ignores a second tap within 500 ms
        submit.performClick()
        assertEquals("请输入正确的邀请码", toast())
        code.setText("1")
        Thread.sleep(600)
        submit.performClick()
        waitUntil { toast() == "邀请码不存在" }
        bind.dismiss()
        // The server repeats the self-binding refusal, independent of the dialog's own check.
        assertEquals("不能填写自己的邀请码", runBlocking { ApiClient.api.addInvite(me.toLong()) }.message)

        // An inviter on the clipboard is bound when the home screen comes to the front; the clipboard is then cleared.
        val front = { clip: String ->
            Tools.copy(clip)
            Instrumentation().callActivityOnPause(home)
            Instrumentation().callActivityOnResume(home)
        }
        // A key: text that is not a user id must stay on the clipboard.
        front("key:abc")
        assertEquals("key:abc", Tools.readPaste())
        // Bringing home to the front binds first, clears the clipboard, and makes the server
        // refuse any later inviter such as second.
        front("key:${first.uid}")
        waitUntil { Tools.readPaste() == "" }
        assertEquals("您已绑定过邀请人", runBlocking { ApiClient.api.addInvite(second.uid.toLong()) }.message)

        // A request that can't reach the server leaves the inviter on the clipboard and crashes nothing.
        val crashes = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions from any thread are collected instead of ending the run, and the
        // previous handler is restored after the wait.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // An unreachable local port makes the bind request fail.
        ApiService.baseUrl = "http://127.0.0.1:1"
        front("key:${second.uid}")
        // A failed request leaves nothing to wait for, so a fixed second gives it time to finish.
        Thread.sleep(1000)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(emptyList<Throwable>() to "key:${second.uid}", crashes to Tools.readPaste())
    }
}
