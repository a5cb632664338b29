package com.pelvonia.base.ui

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

/**
 * The screen stack inside one activity. Each screen is a [BFragment] added over the one below
 * under its class name as tag; a screen can hold tabs (child fragments shown one at a time).
 * Transactions run at once, so the stack and the fragments agree when a call returns.
 */
class Navigator(private val activity: FragmentActivity) {

    private val stack = ArrayList<BFragment>()

    /** The shown tab of each screen that has tabs. */
    private val tabs = HashMap<BFragment, BFragment>()

    /** Container of the stack, set by the first open. */
    private var containerId = 0

    /** Adds [target] in [containerId] over the front screen. */
    fun open(target: Navigatable, containerId: Int = this.containerId) {
        val f = target as BFragment
        this.containerId = containerId
        stack.lastOrNull()?.let { front(it).forEach { s -> s.dispatchPauseCurrent() } }
        stack.add(f)
        activity.supportFragmentManager.beginTransaction()
            .add(containerId, f, f.javaClass.name)
            .runNow()
        if (isCurrent(f)) f.dispatchResumeCurrent()
    }

    /** Removes [target] from the stack; the root closes the activity. */
    fun close(target: Navigatable) {
        val f = target as BFragment
        val i = stack.indexOf(f)
        if (i < 0) return
        if (i == 0) {
            activity.finish()
            return
        }
        remove(listOf(f))
    }

    /** Closes the screens above the one whose tag, or whose shown tab's tag, is [tag]. */
    fun closeTo(tag: String) {
        val i = stack.indexOfLast { it.tag == tag || tabs[it]?.tag == tag }
        if (i < 0 || i == stack.size - 1) return
        remove(stack.subList(i + 1, stack.size).toList())
    }

    /** Back key: closes the front screen; false when only the root is left. */
    fun back(): Boolean {
        if (stack.size <= 1) return false
        stack.last().close()
        return true
    }

    /**
     * Shows [target] as [host]'s tab in [containerId], hiding the previous tab and keeping it.
     * [isFirstOpen] marks the host's automatic first tab; it is shown the same way.
     */
    fun openTab(host: BFragment, target: Navigatable, containerId: Int, isFirstOpen: Boolean) {
        val f = target as BFragment
        val old = tabs[host]
        if (old === f && f.isAdded) return
        old?.dispatchPauseCurrent()
        tabs[host] = f
        val tx = host.childFragmentManager.beginTransaction()
        if (old != null && old !== f) tx.hide(old)
        if (f.isAdded) tx.show(f) else tx.add(containerId, f, f.javaClass.name)
        tx.runNow()
        if (isCurrent(host)) f.dispatchResumeCurrent()
    }

    /** Tag of the screen in front: the shown tab when the front screen has tabs. */
    fun currentTag(): String? {
        val top = stack.lastOrNull() ?: return null
        return (tabs[top] ?: top).tag
    }

    fun isCurrent(f: BFragment): Boolean {
        val top = stack.lastOrNull() ?: return false
        return f === top || tabs[top] === f
    }

    private fun front(top: BFragment): List<BFragment> = listOfNotNull(top, tabs[top])

    private fun remove(fs: List<BFragment>) {
        val top = stack.last()
        fs.forEach { it.onClose() }
        val topRemoved = fs.contains(top)
        if (topRemoved) front(top).forEach { it.dispatchPauseCurrent() }
        stack.removeAll(fs)
        fs.forEach { tabs.remove(it) }
        val tx = activity.supportFragmentManager.beginTransaction()
        fs.forEach { tx.remove(it) }
        tx.runNow()
        if (topRemoved) stack.lastOrNull()?.let { front(it).forEach { s -> s.dispatchResumeCurrent() } }
    }

    /**
     * Runs the transaction now; when called from inside another fragment transaction (a screen
     * opening one while it is being created), it is queued to run right after that one.
     */
    private fun FragmentTransaction.runNow() {
        try {
            commitNowAllowingStateLoss()
        } catch (e: IllegalStateException) {
            if (e.message?.contains("already executing") != true) throw e
            commitAllowingStateLoss()
        }
    }
}
