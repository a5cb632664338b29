package com.jy.common.base

/**
 * First screen of a start: its [initData] runs the one-time setup steps in order
 * ([initOtherTask], [initA4SDK], [beforeX1]); a subclass calls super, then goes on.
 */
abstract class InitActivity : BaseActivity() {

    override fun initData() {
        initOtherTask()
        initA4SDK()
        beforeX1()
    }

    /** App-wide setup (database, main-screen class, flags). */
    protected abstract fun initOtherTask()

    /** Ad SDK setup. */
    protected abstract fun initA4SDK()

    /** Last step before the splash. */
    protected abstract fun beforeX1()
}
