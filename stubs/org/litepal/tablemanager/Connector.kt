// Stand-in for LitePal's Connector: holds the SQLiteOpenHelper of "litepal.db" and hands out its database.
package org.litepal.tablemanager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

object Connector {
    private var owner: Context? = null
    private var helper: SQLiteOpenHelper? = null

    @Synchronized
    internal fun init(context: Context) {
        val app = context.applicationContext ?: context
        if (owner === app) return
        owner = app
        // Tables are created on first use of each model class, so the schema needs no version steps.
        helper = object : SQLiteOpenHelper(app, "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    @JvmStatic
    @Synchronized
    fun getDatabase(): SQLiteDatabase =
        (helper ?: throw IllegalStateException("LitePal.initialize(context) has not been called")).writableDatabase
}
