/*
 * Hosts the main screen's bottom bar and swaps four tab fragments into the content frame, creating
 * each one lazily and caching it by position in fragmentMap until the view is destroyed. EventBus
 * handlers run on the main thread. A layout event measures where the content frame ends on screen
 * and passes that height to the wheel tab. A launch with a non-empty "from" intent extra fetches
 * an active red packet, shows its details, then posts HomeChatShowEvent, and currActionIsKeepLive
 * lets one such event pass without the ad popup. A shared countdown ticks a stamina counter for as
 * long as the view exists.
 */
package com.ht.hbq.ui

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.fennolio.adupload.ADXTool
import com.fennolio.adupload.XReceiver
import com.fennolio.yy.Report
import com.pelvonia.base.ui.OneFragment
import com.ht.hbq.DataRepository
import com.ht.hbq.R
import com.ht.hbq.event.ChangeMainTabEvent
import com.ht.hbq.event.HomeChatShowEvent
import com.ht.hbq.event.RefreshEvent
import com.ht.hbq.resp.RedBonus
import com.ht.hbq.ui.chat.ChatListFragment
import com.ht.hbq.ui.chat.HongbaoDetailFm
import com.jy.common.ext.http
import com.jy.tchbq.App
import com.jy.tchbq.TabsItemBean
import com.jy.tchbq.event.HBEvent
import com.jy.tchbq.event.UpdateLayoutEvent
import com.jy.tchbq.ui.fm.CenterFragment
import com.jy.tchbq.ui.fm.SetFragment
import com.jy.tchbq.ui.fm.ZhuanpanFragment
import com.jy.tchbq.utils.recode.TiliUtils
import com.jy.tchbq.view.BottomBar
import com.jy.tchbq.view.TimeCoutdown
import com.jy.utils.cache.SpManager
import com.jy.utils.utils.LogUtils
import com.jy.utils.utils.UI
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFm : OneFragment() {
    /**
     * Keyed by tab position 0..3, though other positions also map to a chat list; cleared in
     * onDestroyView so fragments are rebuilt with the next view.
     */
    private val fragmentMap = HashMap<Int, OneFragment>()

    /**
     * Screen y of the content frame's bottom edge, or 0 when the measured value is 500 px or less;
     * copied into the wheel fragment when it is created and on each layout update.
     */
    var contentHeight = 0

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun UpdateLayoutEvent(event: UpdateLayoutEvent) {
        // The 50 ms delay gives the frame time to be laid out before its position and measured
        // height are read; requireView inside the runnable throws if the view is gone by then.
        requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_content).postDelayed({
            val loc = IntArray(2)
            requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_content).getLocationOnScreen(loc)
            // For example, a frame top at 120 px with a measured height of 1600 px gives 1720.
            contentHeight = loc[1] + requireView().findViewById<FrameLayout>(com.jy.tchbq.R.id.fl_content).measuredHeight
            // Values of 500 or less are treated as not yet laid out and reset to 0, and the wheel
            // fragment is updated only if it already exists.
            if (contentHeight>500){
                if (fragmentMap.containsKey(1)){
                  val f=  fragmentMap[1]
                    if (f is ZhuanpanFragment){
                        f.contentHeight=contentHeight
                        f.refreshHeight(contentHeight)
                    }
                }
            }else{
                contentHeight=0
            }
            LogUtils.showLog("TAGXXX", "contentHeight=${contentHeight}")
        }, 50)
    }


    /**
     * Set by a launch with a "from" extra or by HBEvent; the next HomeChatShowEvent clears it and
     * skips the popup once.
     */
    var currActionIsKeepLive = false

    /**
     * Writes XReceiver's class name into the activity intent as "from", then after 3 s runs
     * dealWithClickNotice, which reads that extra back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun HbDetal(hbEvent: HBEvent){
        Log.e("TAGXX", "-----HBEvent------------->>>>>")
      currActionIsKeepLive=true
        mActivity.intent.putExtra("from", XReceiver::class.java.name)
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable {
                dealWithClickNotice()
            }, 3000
        )
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cpmShow(homeChatShowEvent: HomeChatShowEvent) {
        // Only the first event after a flagged launch is swallowed; later events show the popup.
        if (currActionIsKeepLive){
            currActionIsKeepLive=false
            return
        }
        Report.onEvent(
            "cpmtccf",
            "非用户主动点击icon时，在触发cpm弹窗场景下，自动弹出弹窗，统计自动弹窗的数据"
        )
        // The popup's success result is ignored.
        ADXTool.showRedPack(mActivity, object : ADXTool.RedPackCallBack {
            override fun callBack(success: Boolean) {
            }
        })
    }

    /**
     * Does nothing when the "from" extra is null or empty. On success with a non-zero bonus, it
     * credits the reward, posts RefreshEvent and opens the detail screen, whose back callback
     * posts HomeChatShowEvent. A zero bonus, a failed response or a request error clears the extra
     * and posts HomeChatShowEvent at once, so every branch ends on the popup path.
     */
    private fun dealWithClickNotice() {
        val from = mActivity.intent.getStringExtra("from")
        Log.e("TAGXX", "${from}____form")
        if (!TextUtils.isEmpty(from)) {
            http(
                {
                    App.api.getActiveRedPacket()
                }, {
                    if (it.success()) {
                        if (it.data.red_bonus.bonus == 0) {
                            // With the extra emptied, a later dealWithClickNotice call returns
                            // without a request.
                            mActivity.intent.putExtra("from", "")
                            EventBus.getDefault().post(HomeChatShowEvent(1))
                        } else {
                            DataRepository.instance()
                                .addRewardNum(
                                    it.data.red_bonus.bonus_balance.toFloat(),
                                    it.data.red_bonus.bonus
                                )
                            EventBus.getDefault().post(RefreshEvent())
                            open(
                                HongbaoDetailFm.one(
                                    RedBonus(
                                        it.data.red_bonus.bonus,
                                        it.data.red_bonus.bonus_balance.toFloat(), 0
                                    ), null
                                ).apply {
                                    mCallBack = object : HongbaoDetailFm.CallBack {
                                        override fun back() {
                                            EventBus.getDefault().post(HomeChatShowEvent(1))
                                        }
                                    }
                                }
                            )
                        }
                    } else {
                        mActivity.intent.putExtra("from", "")
                        EventBus.getDefault().post(HomeChatShowEvent(1))
                    }
                },
                {
                    mActivity.intent.putExtra("from", "")
                    EventBus.getDefault().post(HomeChatShowEvent(1))
                    it.printStackTrace()
                }
            )
        }

    }


    override fun layoutId() = R.layout.fm_home

    override fun viewId() = R.id.fl_content

    /**
     * Counts ticks from the shared countdown; every 60th tick is a stamina step.
     */
    var index = 0
    var lastTime = 0L

    /**
     * Builds the four tabs with labels, colors and icons, the third with a 25 dp icon width; a bar
     * click calls openTab with isFirstOpenTab false. The layout event is posted through view.post
     * so it runs after this pass.
     */
    override fun initUI(view: View) {
        val tabs = mutableListOf<TabsItemBean>()
        tabs.add(TabsItemBean().apply {
            name = "首页"
            activeColor = R.color.color_blue
            defaultColor = R.color.color_4b4b4b
            defaultResId = R.drawable.hbq_ltq_hicon_1
            activeResId = R.drawable.hbq_ltq_xicon_1
        })
        tabs.add(TabsItemBean().apply {
            name = "转盘"
            activeColor = R.color.color_blue
            defaultColor = R.color.color_4b4b4b
            defaultResId = R.drawable.hbq_zp_icon_3
            activeResId = R.drawable.hbq_zp_icon_1
        })
        tabs.add(TabsItemBean().apply {
            name = "闯关"
            activeColor = R.color.color_blue
            defaultColor = R.color.color_4b4b4b
            defaultResId = R.drawable.hbq_ltq_hicon_2
            activeResId = R.drawable.hbq_ltq_xicon_2
            iconWidth = UI.dip2px(25)
        })
        tabs.add(TabsItemBean().apply {
            name = "我的"
            activeColor = R.color.color_blue
            defaultColor = R.color.color_4b4b4b
            defaultResId = R.drawable.hbq_ltq_hicon_3
            activeResId = R.drawable.hbq_ltq_xicon_3
        })
        requireView().findViewById<BottomBar>(com.jy.tchbq.R.id.bottom_bar).addItems(tabs)
        requireView().findViewById<BottomBar>(com.jy.tchbq.R.id.bottom_bar)
            .setCallBack(object : BottomBar.CallBack {
                override fun onItemClick(pos: Int, bean: TabsItemBean) {
                    openTab(pos,false)
                }
            })
        // A non-empty extra marks a flagged launch, whose first HomeChatShowEvent must not show
        // the popup.
        val from = mActivity.intent.getStringExtra("from")
        Log.e(
            "TAGXX", "${from}____form"
        )
        if (!TextUtils.isEmpty(from)) {
            currActionIsKeepLive = true
        }
        // Passing true keeps the first display of tab 0 from being reported as a click.
        openTab(0,true)
        tiliplus()
        view.post { EventBus.getDefault().post(com.jy.tchbq.event.UpdateLayoutEvent()) }

    }

    override fun onResume() {
        super.onResume()
    }

    // Every 60 ticks, regain one stamina point (capped at 19)
    var callback = object : TimeCoutdown.CallBack {
        override fun callBack(time: Long) {
            index++
            if (index % 60 == 0) {
                var tili = TiliUtils.read()
                // The pre-increment writes the new value, so 18 becomes 19, and at 19 or more
                // nothing is written.
                if (tili < 19) {
                    TiliUtils.write(++tili)
                }
                // The stamina tab refreshes on every 60th tick, even when no point was added, but
                // only if it has already been created.
                if (fragmentMap[2] != null) {
                    val fragment = fragmentMap[2]
                    if (fragment is CenterFragment) {
                        fragment.refreshTili()
                    }
                }
            }
        }

    }

    /**
     * Registers the same object that onDestroyView removes, so ticks stop with the view; index is
     * not reset.
     */
    private fun tiliplus() {
        TimeCoutdown.instance.addCallBack(callback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache makes tabFm build fresh fragments once the view is recreated.
        TimeCoutdown.instance.removeCallBack(callback)
        fragmentMap.clear()
    }


    /**
     * Reports a click event for tabs 1 and 2, and for tab 0 only when it is not the first open;
     * tab 3 reports nothing. The inherited openTab overload then shows the cached or new fragment
     * in fl_content.
     */
    private fun openTab(pos: Int,isFirstOpenTab:Boolean) {
        if (pos == 1) {
            com.jy.utils.um.Report.onEvent("zpclick", "转盘_click")
        } else if (pos == 2) {
            com.jy.utils.um.Report.onEvent("cgclick", "闯关_click")
        } else if (pos==0&&!isFirstOpenTab){
            com.jy.utils.um.Report.onEvent("syclick", "点击首页tab")
        }
        openTab(tabFm(pos), R.id.fl_content,isFirstOpenTab)
    }

    private fun check() {
        if (SpManager.getBoolean("is_first_xxxxxxxxxxx", true)) {
            SpManager.save("is_first_xxxxxxxxxxx", false)
        } else {
            lastTime = System.currentTimeMillis()
        }
        if (System.currentTimeMillis() - lastTime < 1000 * 60) return
        lastTime = System.currentTimeMillis()
        Log.e("TAGXXX", "---------------->>>check")
        ADXTool.checkCpm(mActivity, object : ADXTool.RedPackCallBack {
            override fun callBack(success: Boolean) {
            }

        })
    }

    override fun initData() {

    }


    /**
     * Returns the cached fragment for pos, or creates, caches and returns a new one; any position
     * outside 0..3 gets its own chat list. The wheel fragment receives the current contentHeight
     * when created, which is 0 if no layout update has measured yet.
     */
    private fun tabFm(pos: Int): OneFragment {
        if (fragmentMap.contains(pos)) {
            return fragmentMap[pos]!!
        }

        return when (pos) {
            0 -> {
                val fragment = ChatListFragment()
                fragmentMap[pos] = fragment
                return fragment
            }
            1 -> {
                val fragment = ZhuanpanFragment()
                fragmentMap[pos] = fragment
                if (fragment is ZhuanpanFragment) {
                    fragment.contentHeight = contentHeight
                }
                return fragment
            }
            2 -> {
                val fragment= CenterFragment()
                fragmentMap[pos] = fragment
                return fragment
            }
            3 -> {
                val fragment=SetFragment()
                fragmentMap[pos] = fragment
                return fragment
            }
            else -> {
                val fragment = ChatListFragment()
                fragmentMap[pos] = fragment

                return fragment
            }
        }
    }


    /**
     * Switches the bottom bar to event.potition after 300 ms; the view?. call skips the switch if
     * the view was destroyed during the delay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTabEvent(event: ChangeMainTabEvent) {
        try {
            UI.runOnUIThread(Runnable {
                view?.findViewById<BottomBar>(com.jy.tchbq.R.id.bottom_bar)
                    ?.changeTab(event.potition)
            }, 300)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
