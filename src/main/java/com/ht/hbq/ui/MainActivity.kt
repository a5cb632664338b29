/*
 * Declares the main activity, with all behavior inherited from BaseMainActivity.
 */
package com.ht.hbq.ui

class MainActivity : BaseMainActivity()
