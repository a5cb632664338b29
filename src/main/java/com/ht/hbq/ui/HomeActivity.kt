/*
 * Concrete main activity that inherits BaseMainActivity's behavior without changes.
 */
package com.ht.hbq.ui

class HomeActivity : BaseMainActivity() {


}
